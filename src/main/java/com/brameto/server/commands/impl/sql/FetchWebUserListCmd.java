/*
 * Replaces the contents of a caller-owned map with the web users whose status matches a requested
 * value. The caller puts a WebUserInfo under the key "param" carrying the wanted status, then
 * calls run with a DbOperator. On success the same map holds the matching rows keyed by user name.
 */
package com.brameto.server.commands.impl.sql;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.WebUserInfo;

import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

public class FetchWebUserListCmd implements ICommand
{
    public static final String NAME = "FetchWebUserListCmd";

    /**
     * Serves as both input (the "param" entry) and output. The caller keeps this reference and
     * reads the results from it after run.
     */
    private final ConcurrentHashMap<String, WebUserInfo> userInfoList;

    public FetchWebUserListCmd(ConcurrentHashMap<String, WebUserInfo> webUserInfoList)
    {
        userInfoList = webUserInfoList;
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

        // An empty map or a missing "param" entry returns false before any database work and
        // leaves the map untouched.
        if (userInfoList.size() == 0)
        {
            return ret;
        }

        WebUserInfo webUserInfo;
        webUserInfo = userInfoList.get("param");
        if (webUserInfo == null)
        {
            return ret;
        }
        int userStatus = webUserInfo.getUserStatus();
        // The map is cleared before the query, so only query rows remain and the "param" entry is
        // gone. If the query then fails, the map stays empty or partly filled while run returns
        // false.
        userInfoList.clear();

        try
        {
            DbOperator dbOperator = (DbOperator) params;
            String sql = "SELECT * from tt_web_user where 1=1";
            sql += " and userStatus =  '" + userStatus + "'";

            dbOperator.prepareStatement(sql);
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next())
            {
                WebUserInfo info = new WebUserInfo();

                info.setId(rs.getString("id"));
                info.setUser(rs.getString("user"));
                info.setPwd(rs.getString("pwd"));
                info.setUserStatus(rs.getInt("userStatus"));
                info.setAuthority(rs.getString("authority"));

                // Keyed by user name, so a later row with the same user overwrites an earlier one.
                userInfoList.put(rs.getString("user"), info);
            }
            ret = true;
        } catch (Exception ex)
        {
            LogUtil.LogError(null, ex.toString());
            ret = false;
        }

        return ret;
    }
}
