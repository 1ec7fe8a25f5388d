/*
 * Inserts one parcel-loading record into tt_packet_on_info from the PacketOnInfo given at
 * construction, using the DbOperator passed to run. run prepares the nine-column statement, binds
 * each placeholder in column order, executes it and returns true only when a row was written. Null
 * or empty text fields fall back to "none", except the car number and the tray mode, which fall
 * back to "0". A missing loading time becomes the current time from SortProtocolCreator.
 * Exceptions are swallowed and reported as false.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.PacketOnInfo;

import java.sql.Timestamp;

public class RecordPacketOnCmd implements ICommand {
    public static final String NAME = "RecordPacketOnCmd";
    private final PacketOnInfo packetOnInfo;
    /**
     * The nine placeholders map one to one to parameter indexes 1 to 9 in run, and the order here
     * (platId before carId) differs from the packet-off table.
     */
    private final String sql = "insert into tt_packet_on_info("+
            "barcode,platId,carId,plcId,platMode," +
            "scannedMode,scannedPlatType,workerNo,packetOnTime)"+
            " values(?,?,?,?,?,?,?,?,?);";

    public RecordPacketOnCmd(PacketOnInfo packetOnInfo){
        this.packetOnInfo = packetOnInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        // Returns false without touching the database when the argument is not a DbOperator, null
        // included.
        if(!(params instanceof DbOperator)){
            return ret;
        }
        try{
            DbOperator dbOperator = (DbOperator)params;
            dbOperator.prepareStatement(this.sql);
            // 条码
            String barcode = this.packetOnInfo.getBarcode();
            if(barcode == null || barcode.equals("")){
                barcode = "none";
            }
            dbOperator.setString(1,barcode);
            // 托盘编号
            String platId = String.valueOf(this.packetOnInfo.getPlatId());
            if(platId == null || platId.equals("")){
                platId = "none";
            }
            dbOperator.setString(2,platId);
            // 车编号
            String carId = this.packetOnInfo.getCarId();
            // The car number defaults to "0" rather than "none", matching the packet-off record.
            if(carId == null || carId.equals("")){
                carId = "0";
            }
            dbOperator.setString(3,carId);
            // PLC编号
            String plcId = this.packetOnInfo.getPlcId();
            if(plcId == null || plcId.equals("")){
                plcId = "none";
            }
            dbOperator.setString(4,plcId);
            // 托盘模式
            String platMode = this.packetOnInfo.getPlatMode();
            // The tray mode also defaults to "0", whereas the scan record stores "none" for the
            // same missing value.
            if(platMode == null || platMode.equals("")){
                platMode = "0";
            }
            dbOperator.setString(5,platMode);
            // 扫码模式
            String scannedMode = this.packetOnInfo.getScannedMode();
            if(scannedMode == null || scannedMode.equals("")){
                scannedMode = "none";
            }
            dbOperator.setString(6,scannedMode);
            // 托盘类型
            String scannedPlatType = this.packetOnInfo.getScannedPlatType();
            if(scannedPlatType == null || scannedPlatType.equals("")){
                scannedPlatType = "none";
            }
            dbOperator.setString(7,scannedPlatType);
            // worker
            String workerNo = "none-worker";
            dbOperator.setString(8,workerNo);
            // 上包时间
            Timestamp packetOnTime = this.packetOnInfo.getPacketOnTime();
            if(packetOnTime == null){
                packetOnTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            // The time is bound as its Timestamp.toString text rather than as a SQL timestamp.
            String packetOnTimeContent = packetOnTime.toString();
            dbOperator.setString(9,packetOnTimeContent);
            // A positive row count is the only success case; 0 rows or any exception gives false.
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
