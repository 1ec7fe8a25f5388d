/*
 * Collects the ids of package results recorded after a cutoff time into a DBDataInfos through a
 * DbOperator. The cutoff is read from that same object, and matching ids are appended to it. The
 * caller therefore reads results from the object it passed to the constructor.
 */
package com.brameto.server.commands.impl.sql;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.DBDataInfos;

import java.sql.ResultSet;

public class SqlCmd implements ICommand
{
    public static final String NAME = "SqlCmd";

    private final DBDataInfos dataInfos;

    public SqlCmd(DBDataInfos dataInfos)
    {
        this.dataInfos = dataInfos;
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
            String sql = "SELECT DISTINCT id from tt_package_result where 1=1";
            // Strict comparison: a row whose recordDate equals the cutoff is not returned.
            sql += " and recordDate >  ?";

            dbOperator.prepareStatement(sql);
            // The cutoff is bound as its String.valueOf text rather than as a typed date.
            dbOperator.setString(1, String.valueOf(dataInfos.getRecordDate()));
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next())
            {
                // Each id is added with an empty second value. DISTINCT keeps an id from appearing
                // twice within one query's results.
                dataInfos.addRenewIdList(rs.getString("id"), "");
            }
            ret = true;
        } catch (Exception ex)
        {
            // The error is logged and false is returned, but ids added before the failure stay in
            // dataInfos.
            LogUtil.LogError(null, ex.toString());
            ret = false;
        }
        return ret;
    }
}
