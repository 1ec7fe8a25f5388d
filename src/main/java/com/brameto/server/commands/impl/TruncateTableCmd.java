/*
 * Empties the table named at construction by building a truncate statement from that name and
 * executing it through the DbOperator passed to run.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

/**
 * 清空表
 */
public class TruncateTableCmd implements ICommand {
    public static final String NAME = "TruncateTableCmd";

    /**
     * sql is not final because run appends the table name and a semicolon to it.
     */
    private String sql = "truncate table ";
    private final String tableName;

    public TruncateTableCmd(String tableName) {
        this.tableName = tableName;
    }
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret= false;
        if (!(params instanceof DbOperator)) return ret;
        try
        {
            DbOperator dbOperator = (DbOperator)params;
            // 构造实际的sql，使用追加方式。
            sql += tableName + ";";
            dbOperator.prepareStatement(sql);
            int rs =dbOperator.executeUpdate();
            // A truncate statement reports 0 from executeUpdate, so any non-negative count is
            // treated as success. The other commands use the stricter test of more than 0 rows.
            if(rs >= 0) {
                ret = true;
            }
        }
        catch(Exception ex) {
            // An exception, such as one for an unknown table name, gives false.
            ret = false;
        }

        return ret;
    }
}
