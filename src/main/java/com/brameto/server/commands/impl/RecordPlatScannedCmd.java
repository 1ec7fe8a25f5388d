/*
 * Inserts one scan record into tt_scanned_info from a SortInfo, using the DbOperator passed to
 * run. Text fields are bound in column order, with null or empty values replaced by "none" and the
 * worker number fixed. A missing scan time is replaced by the current time from
 * SortProtocolCreator. The result is true only when executeUpdate reports at least one inserted
 * row, and a non-DbOperator argument or any exception gives false.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

public class RecordPlatScannedCmd implements ICommand {
    public static final String NAME = "RecordPlatScannedCmd";

    private final SortInfo sortInfo;

    /**
     * There are seven placeholders, and the setString indexes 1 to 7 below follow this column
     * order.
     */
    private final String sql = "insert into tt_scanned_info(barcode,platId,platMode,workerNo,scannedMode,scannedPlatType,scannedTime) values(?,?,?,?,?,?,?);";

    public RecordPlatScannedCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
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

            String barcode = sortInfo.getBarcode();
            if(barcode == null || barcode.equals("")) {
                barcode = "none";
            }
            dbOperator.setString(1,barcode);

            String platId = String.valueOf(sortInfo.getPlatId());
            if(platId == null || platId.equals("")) {
                platId = "none";
            }
            dbOperator.setString(2,platId);

            // Here an empty platMode falls back to "none", whereas the packet-on insert uses "0".
            String platMode = sortInfo.getPlatMode();
            if(platMode== null || platMode.equals("")) {
                platMode = "none";
            }
            dbOperator.setString(3,platMode);
            // Every row is written with the fixed worker number "Test", and sortInfo is not
            // consulted for it.
            String workerNo = "Test";
            dbOperator.setString(4,workerNo);
            String scannedMode = sortInfo.getScannedMode();
            if(scannedMode== null || scannedMode.equals("")) {
                scannedMode = "none";
            }
            dbOperator.setString(5,scannedMode);
            String scannedPlatType = sortInfo.getScannedPlatType();
            if(scannedPlatType== null || scannedPlatType.equals("")) {
                scannedPlatType = "none";
            }
            dbOperator.setString(6,scannedPlatType);

            Timestamp scannedTime = sortInfo.getTimestampScanned();
            if(scannedTime == null) {
                scannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            // The scan time goes in as Timestamp.toString text, not as a SQL timestamp parameter.
            String scannedTimeContent = scannedTime.toString();
            dbOperator.setString(7,scannedTimeContent);

            int res =dbOperator.executeUpdate();
            if(res > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        catch(Exception ex) {
            // A null sortInfo or any database error ends here and yields false.
            ret = false;
        }

        return ret;
    }
}
