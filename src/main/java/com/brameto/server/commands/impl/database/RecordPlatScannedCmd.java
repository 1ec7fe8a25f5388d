/*
 * Inserts one scan record into tt_scanned_info from the SortInfo given at construction, using the
 * DbOperator passed to run. run prepares the seven-column statement, binds the values in column
 * order, executes it, and returns true only when at least one row was inserted. Null or empty text
 * fields become "none", and a missing scan time becomes the current time from SortProtocolCreator.
 * Any exception is caught and returned as false.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

public class RecordPlatScannedCmd implements ICommand {
    public static final String NAME = "RecordPlatScannedCmd";
    private final SortInfo sortInfo;
    /**
     * Placeholder order must match parameter indexes 1 to 7 bound in run.
     */
    private final String sql = "insert into tt_scanned_info("+
            "barcode,platId,platMode,workerNo,scannedMode,"+
            "scannedPlatType,scannedTime)"+
            " values(?,?,?,?,?,?,?);";

    public RecordPlatScannedCmd(SortInfo sortInfo){
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        // Anything other than a DbOperator, including null, yields false with no statement
        // prepared.
        if(!(params instanceof DbOperator)){
            return ret;
        }
        try{
            DbOperator dbOperator = (DbOperator)params;
            dbOperator.prepareStatement(this.sql);
            // 条码
            String barcode = this.sortInfo.getBarcode();
            if(barcode == null || barcode.equals("")){
                barcode = "none";
            }
            dbOperator.setString(1,barcode);
            // 托盘编号
            String platId = String.valueOf(this.sortInfo.getPlatId());
            if(platId == null || platId.equals("")){
                platId = "none";
            }
            dbOperator.setString(2,platId);
            // 托盘模式
            String platMode = sortInfo.getPlatMode();
            // Unlike the packet-on record, where a missing tray mode becomes "0", this table
            // stores "none".
            if(platMode == null || platMode.equals("")){
                platMode = "none";
            }
            dbOperator.setString(3,platMode);
            // worker
            String workerNo = "Test";
            dbOperator.setString(4,workerNo);

            // 扫码来源类型
            String scannedMode = this.sortInfo.getScannedMode();
            if(scannedMode == null || scannedMode.equals("")){
                scannedMode = "none";
            }
            dbOperator.setString(5,scannedMode);
            // 扫码托盘类型
            String scannedPlatType = this.sortInfo.getScannedPlatType();
            if(scannedPlatType == null || scannedPlatType.equals("")){
                scannedPlatType = "none";
            }
            dbOperator.setString(6,scannedPlatType);
            // 扫码时间
            Timestamp scannedTime = sortInfo.getTimestampScanned();
            if(scannedTime == null){
                scannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            String scannedTimeContent = scannedTime.toString();
            dbOperator.setString(7,scannedTimeContent);
            // executeUpdate gives the inserted row count; success needs at least one row.
            int res = dbOperator.executeUpdate();
            if(res > 0){
                ret = true;
            }
            else {
                ret = false;
            }
        }
        catch (Exception ex){
            ret = false;
        }
        return ret;
    }
}
