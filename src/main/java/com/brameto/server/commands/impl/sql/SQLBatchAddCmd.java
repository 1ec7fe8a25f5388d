/*
 * Inserts a list of strings into the box info table as one batch inside a manual transaction,
 * using the DbOperator passed to run. Each string is bound to the first parameter and queued.
 * Auto-commit is switched off before queuing and switched back on after a successful commit.
 */
package com.brameto.server.commands.impl.sql;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

import java.util.List;

public class SQLBatchAddCmd implements ICommand
{
    public static final String NAME = "SQLBatchAddCmd";

    private final String sql = "insert into tt_box_info(slotId, chuteCode, boxCode, boxType, receiveSiteCode," +
            "receiveSiteName, createSiteName, router, routerNum, categoryText, mixBoxTypeText) values (?,?,?,?,?,?,?,?,?,?,?)";

    private final List<String> boxInfos;

    public SQLBatchAddCmd(List<String> boxInfoList)
    {
        boxInfos = boxInfoList;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public Boolean run(Object params)
    {
        Boolean ret = false;

        if (!(params instanceof DbOperator))
        {
            return ret;
        }

        try
        {
            DbOperator dbOperator = (DbOperator) params;

            dbOperator.clearParameters();
            dbOperator.prepareStatement(sql);

            // With auto-commit off, the queued rows are committed together by the commit call
            // below.
            dbOperator.setAutoCommit(false);

            for (String boxInfo : boxInfos)
            {
                dbOperator.setString(1, boxInfo);
                dbOperator.addBatch();
            }

            int[] rs;

            rs = dbOperator.executeBatch();

            // A null or empty count array returns false before commit, so nothing is committed by
            // this call.
            if (rs == null || rs.length <= 0)
            {
                return ret;
            }

            dbOperator.commit();

            dbOperator.setAutoCommit(true);

            ret = true;
        } catch (Exception ex)
        {
            // Exceptions are swallowed and reported as false.
            ret = false;
        }

        return ret;
    }
}
