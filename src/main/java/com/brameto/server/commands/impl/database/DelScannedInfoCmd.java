/*
 * Clears up to 10000 scanned-info rows whose scannedTime, not a recordTime column, falls before
 * the DeleteData's cutoff, and records the number deleted in that DeleteData. Passing anything but
 * a DbOperator to run, or any exception while the statement is prepared or executed, returns
 * false.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelScannedInfoCmd implements ICommand{

    public final static String NAME = "DelScannedInfoCmd";

    private final DeleteData delScannedInfo;

    private final String sql = "delete from tt_scanned_info where scannedTime<? limit 10000;";

    public DelScannedInfoCmd(DeleteData delInfo) {
        this.delScannedInfo = delInfo;
    }

    @Override
    public String getName() {
        return DelScannedInfoCmd.NAME;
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
            dbOperator.setTimestamp(1, delScannedInfo.getDeleteBeforeTime());
            // With more than 10000 matching rows, the remainder stays until a later run.
            int delCount = dbOperator.executeUpdate();
            // Only a positive count is stored; a run that finds nothing keeps the previous value
            // in the DeleteData.
            if (delCount > 0) {
                delScannedInfo.setDelCount(delCount);
            }
            ret = true;
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
    
}
