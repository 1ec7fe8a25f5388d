/*
 * Overwrites the stored value of one configuration key in tt_basic_config using the DbOperator
 * passed to run. It binds the new value and the key, executes the update and returns true only if
 * at least one row changed. A key with no existing row updates nothing and returns false, because
 * no row is inserted. Exceptions are reported as false.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BasicConfig;

public class RenewBasicConfigCmd implements ICommand {
    public static final String NAME = "RenewBasicConfigCmd";
    /**
     * The value is parameter 1 and the key is parameter 2, matching the order of the placeholders
     * in this text.
     */
    private final String sql = "update tt_basic_config set basicValue=? where basicKey=?;";
    private final BasicConfig basicConfig;
    public RenewBasicConfigCmd(BasicConfig basicConfig){
        this.basicConfig = basicConfig;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if(!(params instanceof DbOperator)){
            return ret;
        }
        try{
            DbOperator dbOperator = (DbOperator)params;
            dbOperator.prepareStatement(this.sql);
            // basic value
            dbOperator.setString(1,this.basicConfig.getBasicValue());
            dbOperator.setString(2,this.basicConfig.getBasicKey());
            // A row count of 0 means no row had this key.
            int rs = dbOperator.executeUpdate();
            if(rs > 0){
                ret = true;
            }
            else {
                ret = false;
            }
        }
        catch (Exception ex){
            ret = false;
        }
        return ret;
    }
}
