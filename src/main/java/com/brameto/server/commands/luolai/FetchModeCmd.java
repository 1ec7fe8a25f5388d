/*
 * Loads platform modes from tt_plat_config and sets each one on the PlatInstance that
 * PlatInstanceManager returns for the row's platform id. A non-empty constructor platId restricts
 * the update to that platform; a null or empty platId lets each row's own id choose the platform.
 * A row is skipped when no instance is found or the instance has a null or empty id. run returns
 * true once the result set is exhausted, even if no mode was set.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * 从数据库读取平台模式配置
 * @ClassName FetchModeCmd
 */
public class FetchModeCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchModeCmd.class);

    /**
     * 平台ID，为空时按数据库中的平台ID设置
     */
    private final String platId;

    public FetchModeCmd(String platId) {
        this.platId = platId;
    }


    @Override
    public String getName() {
        return "FetchModeCmd";
    }


    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator = (DbOperator) params;
        // Every row in the config table is read; with a given platId, only rows whose platId
        // matches it are applied.
        String sql = "select mode,platId from tt_plat_config";
        try {
            dbOperator.prepareStatement(sql);
            dbOperator.clearParameters();
            dbOperator.prepareStatement(sql);
            // The query has no placeholders, so nothing is bound before it runs.
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                String mode = rs.getString("mode");
                // The platId column is read as an int and turned into text for the comparison
                // below, so 3 becomes "3" and does not match a filter of "03".
                String dbPlatID = String.valueOf(rs.getInt("platId"));

                PlatInstance plat = null;
                if(platId != null && platId.length() > 0) {
                    if (!platId.equals(dbPlatID)) {
                        continue;
                    }
                    plat = PlatInstanceManager.getInstance().getPlatById(platId);
                } else {
                    plat = PlatInstanceManager.getInstance().getPlatById(dbPlatID);
                }
                if (plat == null || plat.getPlatId() == null || plat.getPlatId().isEmpty()) {
                    continue;
                }
                // When several rows name the same platform, setMode is called for each of them in
                // result order.
                plat.setMode(mode);
            }
            ret = true;
        } catch (Exception ex) {
            LoggerExecutor.getInstance()
                    .execute(new LogTask(new Log4jLogger(logger), "Catch exception when FetchModeCmd : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }
}
