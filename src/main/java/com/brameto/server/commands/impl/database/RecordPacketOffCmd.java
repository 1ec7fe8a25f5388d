/*
 * Builds a 25-column insert into tt_packet_off_info from the SortInfo given at construction and
 * runs it through the DbOperator passed to run. run prepares the statement, binds every
 * placeholder in column order and executes it. It returns true only when at least one row was
 * written. Empty or null text fields are replaced with fixed fallbacks such as "none" or "0", and
 * missing timestamps with the current time from SortProtocolCreator. The private helpers turn the
 * slot list and the sorting id into bounded strings. Any exception while binding or executing is
 * swallowed and reported as false.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

/**
 * Each instance records a single parcel drop, so a new command is built per SortInfo and may then
 * be run against any DbOperator.
 */
public class RecordPacketOffCmd implements ICommand {
    public static final String NAME = "RecordPacketOffCmd";
    private final SortInfo sortInfo;
    /**
     * The column list and the 25 placeholders must stay in the same order as the setString and
     * setInt indexes in run; adding a column means adding a placeholder and shifting no existing
     * index.
     */
    private final String sql = "insert into tt_packet_off_info("+
            "barcode,carId,platId,plcId,serverSlots,droppedSlot,siteCode,siteCodeList,sortingId,boxCode,turnNumber,"+
            "obrNo,errorCodeSVR,errorCodePLC,scannedTime,packetOffTime,uploadFlag,uploadNum,slotDistrict,"+
            "scannedMode,scannedPlatType,sorterPipeline,parcelCode,trayCode,sortPortCode)"+
            " values(?,?,?,?,?,?,?,?,?,?," +
            "?,?,?,?,?,?,?,?,?,?," +
            "?,?,?,?,?);";
    public RecordPacketOffCmd(SortInfo sortInfo){
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object paras) {
        Boolean ret = false;
        // An argument that is not a DbOperator, including null since instanceof is false for null,
        // returns false before any database work.
        if(!(paras instanceof DbOperator)){
            return ret;
        }
        try{
            DbOperator dbOperator = (DbOperator)paras;
            // The statement must be prepared before any parameter is bound, because every set call
            // below targets the statement prepared here.
            dbOperator.prepareStatement(this.sql);
            // 条码
            String barcode = sortInfo.getBarcode();
            if(barcode == null || barcode.equals("")){
                barcode = "none";
            }
            dbOperator.setString(1,barcode);
            // 车编号
            String carId = sortInfo.getCarId();
            if(carId == null || carId.equals("")){
                // The car number falls back to "0" rather than "none", unlike the other text
                // columns.
                carId = "0";
            }
            dbOperator.setString(2,carId);
            // 托盘编号
            String platId = String.valueOf(sortInfo.getPlatId());
            if(platId == null || platId.equals("")){
                platId = "none";
            }
            dbOperator.setString(3,platId);
            // PLC编号
            String plcId = sortInfo.getPlcId();
            if(plcId == null || plcId.equals("")){
                plcId = "none";
            }
            dbOperator.setString(4,plcId);
            // 格口列表
            String serverSlots = this.createServerSlots();
            dbOperator.setString(5,serverSlots);
            // 落格编号
            int droppedSlot = sortInfo.getDroppedSlotId();
            dbOperator.setInt(6,droppedSlot);
            // 站点编码
            String siteCode = sortInfo.getSiteCode();
            if(siteCode == null || siteCode.equals("")){
                siteCode = "none";
            }
            dbOperator.setString(7,siteCode);
            // 站点列表
            String siteCodes = siteCode;
            dbOperator.setString(8,siteCodes);
            // 分拣号
            String sortingId = this.createSortingId();
            dbOperator.setString(9,sortingId);
            // 箱码
            String boxCode = sortInfo.getBoxCode();
            if(boxCode == null || boxCode.equals("")){
                boxCode = "none";
            }
            dbOperator.setString(10,boxCode);
            // 返回编号
            int turnNumber = Integer.parseInt(sortInfo.getTurnNumber());
            dbOperator.setInt(11,turnNumber);
            // 任务编号
            int obrNo = sortInfo.getObr();
            dbOperator.setInt(12,obrNo);
            // 服务器错误码
            int errorCodeSVR = sortInfo.getErrorCodeSVR();
            dbOperator.setInt(13,errorCodeSVR);
            // PLC错误码
            int errorCodePLC = sortInfo.getErrorCodePLC();
            dbOperator.setInt(14,errorCodePLC);
            // 扫码时间
            Timestamp scannedTime = sortInfo.getTimestampScanned();
            // A parcel with no recorded scan time is stamped with the current time, so the column
            // is never null.
            if(scannedTime == null){
                scannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            // The timestamp is stored as its Timestamp.toString text in the form yyyy-mm-dd
            // hh:mm:ss.fffffffff, not as a SQL timestamp parameter.
            String scannedTimeContent = scannedTime.toString();
            dbOperator.setString(15,scannedTimeContent);
            // 落格时间
            Timestamp packetOffTime = sortInfo.getTimestampPacketOff();
            if(packetOffTime == null){
                packetOffTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            String packetOffTimeContent = packetOffTime.toString();
            dbOperator.setString(16,packetOffTimeContent);
            // 上传标志
            int uploadFlag = sortInfo.getUploadFlag();
            dbOperator.setInt(17,uploadFlag);
            // 上传次数
            int uploadNum = sortInfo.getUploadNum();
            dbOperator.setInt(18,uploadNum);
            // 格口区域
            int slotDistrict = sortInfo.getSlotDistrict();
            dbOperator.setInt(19,slotDistrict);
            // 扫码模式
            String scannedMode = sortInfo.getScannedMode();
            if(scannedMode == null || scannedMode.equals("")){
                scannedMode = "none";
            }
            dbOperator.setString(20,scannedMode);
            // 扫码托盘类型
            String scannedPlatType = sortInfo.getScannedPlatType();
            if(scannedPlatType == null || scannedPlatType.equals("")){
                scannedPlatType = "none";
            }
            dbOperator.setString(21,scannedPlatType);
            // 分拣流水线
            String pipeline = sortInfo.getSorterPipeline();
            if(pipeline == null || pipeline.equals("")){
                pipeline = "none";
            }
            dbOperator.setString(22,pipeline);
            // 集包条码
            String parcelCode = sortInfo.getParcelCode();
            if(parcelCode == null || parcelCode.equals("")){
                parcelCode = "none";
            }
            dbOperator.setString(23,parcelCode);
            // 托盘条码
            String trayCode = sortInfo.getTrayCode();
            if(trayCode == null || trayCode.equals("")){
                trayCode = "none";
            }
            dbOperator.setString(24,trayCode);
            // 分拣口
            String sortPortCode = sortInfo.getSortPortCode();
            if(sortPortCode == null || sortPortCode.equals("")){
                sortPortCode = "none";
            }
            dbOperator.setString(25,sortPortCode);

            // executeUpdate returns the number of inserted rows, so only a count of 1 or more
            // counts as success.
            int res = dbOperator.executeUpdate();
            if(res > 0){
                ret = true;
            }
        }
        catch (Exception ex){
            // Failures from preparing, binding or executing all end here, so callers only ever see
            // true or false.
            ret = false;
        }
        return ret;
    }


    /**
     * Joins the slot list with commas and no trailing separator; for slots [3, 7, 12] the loop
     * yields "3,7,12". An empty list gives "none", and any exception, such as a null list failing
     * on size(), gives "ex-server-slots".
     */
    private String createServerSlots(){
        String serverSlots = "none";
        try{
            StringBuilder slotsContent = new StringBuilder();
            int slotNum = this.sortInfo.getSlotsList().size();
            for(int i=0;i<slotNum;i++){
                // The comma is appended after every element except the last; with one slot, i
                // equals slotNum-1 at once and only the value is written.
                if(i != (slotNum-1)){
                    slotsContent.append(String.valueOf(this.sortInfo.getSlotsList().get(i)));
                    slotsContent.append(",");
                }
                else{
                    slotsContent.append(String.valueOf(this.sortInfo.getSlotsList().get(i)));
                }
            }
            serverSlots = slotsContent.toString();
            if(serverSlots.equals("")){
                serverSlots = "none";
            }
        }
        catch (Exception e){
            serverSlots = "ex-server-slots";
        }
        return serverSlots;
    }

    private String createSiteCodes(){
        String siteCodes = "none";
        try{
            StringBuilder siteCodesContent = new StringBuilder();
            int siteCodesNum = this.sortInfo.getSiteCodeList().size();
            for(int i=0;i<siteCodesNum;i++){
                if(i != (siteCodesNum-1)){
                    siteCodesContent.append(String.valueOf(this.sortInfo.getSiteCodeList().get(i)));
                    siteCodesContent.append(",");
                }
                else{
                    siteCodesContent.append(String.valueOf(this.sortInfo.getSiteCodeList().get(i)));
                }
            }
            String siteCodesToCheck = siteCodesContent.toString();
            if(siteCodesToCheck == null || siteCodesToCheck.equals("")){
                siteCodesToCheck = "none";
            }
            else {
                if(siteCodesToCheck.length() >= 30){
                    siteCodes = "long-site-codes";
                }
                else {
                    siteCodes = siteCodesToCheck;
                }
            }
        }
        catch (Exception e){
            siteCodes = "ex-none";
        }
        return siteCodes;
    }

    /**
     * Returns the sorting id cut to at most 16 characters, or "none" when it is null or empty. A
     * 20-character id keeps only its first 16. An exception from the getter yields
     * "ex-sorting-id".
     */
    private String createSortingId(){
        String sortingId = "none";
        try{
            sortingId = this.sortInfo.getSortingId();
            if(sortingId == null || sortingId.equals("")){
                sortingId = "none";
            }
            // The fallback "none" has only 4 characters, so it is never truncated.
            if(sortingId.length() > 16){
                sortingId = sortingId.substring(0,16);
            }
        }
        catch (Exception e){
            sortingId = "ex-sorting-id";
        }
        return sortingId;
    }
}
