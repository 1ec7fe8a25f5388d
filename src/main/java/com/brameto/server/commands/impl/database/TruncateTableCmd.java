/*
 * Empties the table whose name is given at construction by building a truncate statement and
 * executing it through the DbOperator passed to run. Any non-negative result counts as success.
 * Exceptions, such as an unknown table, give false.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

public class TruncateTableCmd implements ICommand {
    public static final String NAME = "TruncateTableCmd";
    private String sql = "truncate table ";
    private final String tableName;
    public TruncateTableCmd(String tableName){
        this.tableName = tableName;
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
            // The table name is joined into the SQL text because identifiers cannot be bound as
            // statement parameters.
            this.sql += this.tableName + ";";
            dbOperator.prepareStatement(this.sql);
            int rs = dbOperator.executeUpdate();
            // A truncate reports no affected rows through executeUpdate, so 0 must count as
            // success; hence >= 0 rather than > 0.
            if(rs >= 0){
                ret = true;
            }
        }
        catch (Exception ex){
            ret = false;
        }
        return ret;
    }
}
