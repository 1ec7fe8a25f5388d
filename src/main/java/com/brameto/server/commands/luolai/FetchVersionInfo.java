/*
 * Fills a caller-supplied map with every row of tt_version_info, keyed by file name, with each
 * value holding the version and update URL. run returns true if at least one row was read. It
 * returns false if the table is empty, the argument is not a DbOperator, or an exception occurs.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.VersionInfo;

import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

public class FetchVersionInfo implements ICommand {

    /**
     * The constructor replaces this empty map with the caller's map, so results land where the
     * caller can read them; entries are added or overwritten here but never removed.
     */
    private ConcurrentHashMap<String,VersionInfo> versionMap=new ConcurrentHashMap<String,VersionInfo>();
    @Override
    public String getName() {
        return "FetchVersionInfo";
    }

    private final String sql="select * from tt_version_info;";

    public FetchVersionInfo(ConcurrentHashMap<String,VersionInfo> versionMap){
        this.versionMap =versionMap;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        if (!(params instanceof DbOperator)) {
            return ret;
        }

        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next())
            {
                ret = true;
                VersionInfo version = new VersionInfo();
                String fileName=rs.getString("fileName");
                String vers=rs.getString("version");
                String url=rs.getString("url");
                version.setFileName(fileName);
                version.setVersion(vers);
                version.setUpdateUrl(url);
                // A later row with the same fileName overwrites the earlier one; a null fileName
                // makes ConcurrentHashMap.put throw, which ends the loop with false while rows
                // already put stay in the map.
                versionMap.put(fileName,version);
            }
        } catch (Exception ex) {
            // Failures are not logged here, only reported as false.
            ret = false;
        }
        return ret;
    }
}
