/*
 * Deletes every tt_orders row whose lpn equals the lpn held by a SlotInfo. run returns true when
 * at least one row was deleted. It returns false when no row matched, when the argument is not a
 * DbOperator, or when the delete throws; only the last case is logged.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;

public class RemoveOrderLpnCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(RemoveOrderLpnCmd.class);
    private final SlotInfo slotInfo;

    public RemoveOrderLpnCmd(SlotInfo slotInfo) {

        this.slotInfo = slotInfo;
    }

    @Override
    public String getName() {
        return "RemoveOrderLpn";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        if (!(params instanceof DbOperator)) {
            return ret;
        }
        DbOperator dbOperator = (DbOperator) params;
        String strDelteSql = "delete from tt_orders where lpn=?";
        try {
            dbOperator.clearParameters();
            dbOperator.prepareStatement(strDelteSql);
            String lpn = slotInfo.getLpn();
            // Every order line carrying this lpn is removed, whatever its barcode or status.
            dbOperator.setString(1, lpn);
            int rs = dbOperator.executeUpdate();
            // Zero affected rows, for example for an lpn already removed, reports false even
            // though the statement ran.
            if (rs > 0) {
                ret = true;
            }
        } catch(Exception ex) {

            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when RemoveOrderLpn : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }
}
