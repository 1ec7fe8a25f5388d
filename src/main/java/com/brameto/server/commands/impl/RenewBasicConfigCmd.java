/*
 * Updates the value of one basic configuration entry in tt_basic_config, finding the row by its
 * key. run binds the new value first and the key second, executes the update through the
 * DbOperator argument, and returns true only if some row matched.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BasicConfig;

/**
 * 修改基础配置
 */
public class RenewBasicConfigCmd implements ICommand {
    public static final String NAME = "RenewBasicConfigCmd";

    private final BasicConfig basicConfig;

    /**
     * Parameter 1 is the new value and parameter 2 is the key in the WHERE clause, so the binding
     * order below must follow that.
     */
    private final String sql = "update tt_basic_config set basicValue=? where basicKey=?;";

    public RenewBasicConfigCmd(BasicConfig basicConfig) {
        this.basicConfig = basicConfig;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) return ret;
        try
        {
            DbOperator dbOperator = (DbOperator)params;

            dbOperator.prepareStatement(sql);

            dbOperator.setString(1,basicConfig.getBasicValue());
            dbOperator.setString(2,basicConfig.getBasicKey());

            // A key with no matching row updates 0 rows and gives false, the same result as a
            // database error or a null basicConfig.
            int rs =dbOperator.executeUpdate();
            if(rs > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        catch(Exception ex) {
            ret = false;
        }

        return ret;
    }
}
