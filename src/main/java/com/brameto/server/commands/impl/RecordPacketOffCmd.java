/*
 * Records one packet-off event for a sorted item as a row of tt_packet_off_info, taking its values
 * from a SortInfo. run fills twenty-five placeholders in order, replacing missing strings with
 * fixed defaults such as "none", "0" or "1" and substituting the current time for missing
 * timestamps. It joins list fields into comma-separated text, and SortProtocolCreator supplies the
 * fallback timestamps and the error description. run returns true only when the insert affects a
 * row; a wrong parameter, a parse failure or a database exception gives false.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

public class RecordPacketOffCmd implements ICommand {

    public static final String NAME = "RecordPacketOffCmd";

    private final SortInfo sortInfo;

    /**
     * The placeholders are bound by position in run, so the column list and the setter indexes
     * must stay in step.
     */
    private final String sql = "insert into tt_packet_off_info(barcode,carId,platId,plcId,serverSlots,droppedSlot,siteCode,siteCodeList,uuid,boxCode,turnNumber,obrNo,errorCodeSVR,errorCodePLC,scannedTime,packetOffTime,uploadFlag,uploadNum,slotDistrict,scannedMode,scannedPlatType,layer,sortSource,errorDesc,oriBarcode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    public RecordPacketOffCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        //param is not a DbOperator
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);

            //set parameters
            String barcode = this.sortInfo.getBarcode();
            if (barcode == null || barcode.equals("")) barcode = "none";
            dbOperator.setString(1, barcode);

            String carId = this.sortInfo.getCarId();
            if (carId == null || carId.equals("")) carId = "0";
            dbOperator.setString(2, carId);

            String platId = String.valueOf(this.sortInfo.getPlatId());
            if (platId == null || platId.equals("")) platId = "none";
            dbOperator.setString(3, platId);

            String plcId = this.sortInfo.getPlcId();
            if (plcId == null || plcId.equals("")) plcId = "none";
            dbOperator.setString(4, plcId);

            // Column 5 holds every slot in the slot list, joined with commas.
            String serverSlots = createServerSlots();
            dbOperator.setString(5, serverSlots);

            int droppedSlot = this.sortInfo.getDroppedSlotId();
            dbOperator.setInt(6, droppedSlot);

            String siteCode = this.sortInfo.getSiteCode();
            if (siteCode == null || siteCode.equals("")) siteCode = "none";
            dbOperator.setString(7, siteCode);

            // Column 8 gets the same value as column 7, after the "none" substitution.
            String siteCodes=siteCode;
            dbOperator.setString(8, siteCodes);

            // The uuid is bound with no default, so a null uuid is passed to setString as it is.
            String sortingId = this.sortInfo.getUuid();
            dbOperator.setString(9, sortingId);

            String boxCode = this.sortInfo.getBoxCode();
            if (boxCode == null || boxCode.equals("")) boxCode = "none";
            dbOperator.setString(10, boxCode);

            // Integer.parseInt throws on a null or non-numeric turn number; the catch below turns
            // that into a false result with nothing inserted.
            int turnNumber = Integer.parseInt(this.sortInfo.getTurnNumber());
            dbOperator.setInt(11, turnNumber);

            int obrNo = this.sortInfo.getObr();
            dbOperator.setInt(12, obrNo);

            //prefer the original server error code when one is set
            int errorCodeSVR = this.sortInfo.getErrorCodeSVR();
            int errorOriSvr=this.sortInfo.getOriginalErrorCode();
            // Only a positive original code replaces the current one: with errorCodeSVR 5 and an
            // original of 0 the value stored is 5, and with an original of 12 it is 12. The chosen
            // code also selects the description in column 24.
            if(errorOriSvr>0){
                errorCodeSVR=errorOriSvr;
            }
            dbOperator.setInt(13, errorCodeSVR);

            int errorCodePLC = this.sortInfo.getErrorCodePLC();
            dbOperator.setInt(14, errorCodePLC);

            Timestamp scannedTime = this.sortInfo.getTimestampScanned();
            if (scannedTime == null) scannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            // Timestamp.toString gives the text form yyyy-mm-dd hh:mm:ss.fffffffff, which is bound
            // as a string rather than as a timestamp parameter.
            String scannedTimeContent = scannedTime.toString();
            dbOperator.setString(15, scannedTimeContent);

            Timestamp packetOffTime = this.sortInfo.getTimestampPacketOff();
            if (packetOffTime == null)
                packetOffTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            String packetOffTimeContent = packetOffTime.toString();
            dbOperator.setString(16, packetOffTimeContent);

            int uploadFlag = this.sortInfo.getUploadFlag();
            dbOperator.setInt(17, uploadFlag);

            int uploadNum = this.sortInfo.getUploadNum();
            dbOperator.setInt(18, uploadNum);

            int slotDistrict = this.sortInfo.getSlotDistrict();
            dbOperator.setInt(19, slotDistrict);

            String scannedMode = this.sortInfo.getScannedMode();
            if (scannedMode == null || scannedMode.equals("")) scannedMode = "none";
            dbOperator.setString(20, scannedMode);

            String scannedPlatType = this.sortInfo.getScannedPlatType();
            if (scannedPlatType == null || scannedPlatType.equals("")) scannedPlatType = "none";
            dbOperator.setString(21, scannedPlatType);

            // This command writes the layer column as "1" in every case.
            String layer = "1";
            dbOperator.setString(22, layer);

            String sourtSource = this.sortInfo.getSortSource();
            // A missing sort source defaults to "1"; a non-numeric value makes parseInt throw, and
            // the whole insert is abandoned.
            if (sourtSource == null || sourtSource.equals("")) sourtSource = "1";
            dbOperator.setInt(23, Integer.parseInt(sourtSource));

            String strErrorDesc= SortProtocolCreator.getInstance().getDepponErrorDesc(errorCodeSVR);
            // Falls back to the text 未知 ("unknown") when no description is returned for the code.
            if(strErrorDesc==null||strErrorDesc.equals("")) strErrorDesc="未知";
            dbOperator.setString(24,strErrorDesc);

            String oriBarcode="";
            // Each barcode is followed by a comma, so ["A","B"] builds "A,B,", which the trim
            // below cuts to "A,B".
            for (String obarcode:this.sortInfo.getBarcodeList()) {
                oriBarcode+=obarcode+",";
            }
            //drop the trailing comma
            if(!oriBarcode.isEmpty())
                oriBarcode=oriBarcode.substring(0,oriBarcode.length()-1);
            // An empty barcode list stores "1" in the oriBarcode column.
            if(oriBarcode==null||oriBarcode.equals(""))
                oriBarcode = "1";
            dbOperator.setString(25,oriBarcode);

            int res = dbOperator.executeUpdate();
            // Zero affected rows leaves ret false.
            if (res > 0) {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Joins the slot list with commas, so [3, 7, 12] gives "3,7,12". An empty list gives "none",
     * and any exception while reading the list gives "ex-server-slots", so column 5 is never bound
     * to null.
     */
    private String createServerSlots() {
        String serverSlots = "none";
        try {
            StringBuilder slotsContent = new StringBuilder();
            int slotNum = this.sortInfo.getSlotsList().size();
            for (int i = 0; i < slotNum; i++) {
                if (i != slotNum - 1) {
                    slotsContent.append(String.valueOf(this.sortInfo.getSlotsList().get(i)));
                    slotsContent.append(",");
                } else {
                    slotsContent.append(String.valueOf(this.sortInfo.getSlotsList().get(i)));
                }
            }
            serverSlots = slotsContent.toString();
            if (serverSlots.equals("")) serverSlots = "none";
        } catch (Exception e) {
            serverSlots = "ex-server-slots";
        }
        return serverSlots;
    }

    private String createSiteCodes() {
        String siteCodes = "none";
        try {
            StringBuilder siteCodesContent = new StringBuilder();
            int siteCodesNum = this.sortInfo.getSiteCodeList().size();
            for (int i = 0; i < siteCodesNum; i++) {
                if (i != siteCodesNum - 1) {
                    siteCodesContent.append(String.valueOf(this.sortInfo.getSiteCodeList().get(i)));
                    siteCodesContent.append(",");
                } else {
                    siteCodesContent.append(String.valueOf(this.sortInfo.getSiteCodeList().get(i)));
                }
            }
            String siteCodesToCheck = siteCodesContent.toString();
            if (siteCodesToCheck == null || siteCodesToCheck.equals("")) {
                siteCodesToCheck = "none";
            } else {
                if (siteCodesToCheck.length() >= 30) {
                    siteCodes = "long-site-codes";
                } else {
                    siteCodes = siteCodesToCheck;
                }
            }
        } catch (Exception e) {
            siteCodes = "ex-none";
        }
        return siteCodes;
    }

    private String createSortingId() {
        String sortingId = "none";
        try {
            sortingId = this.sortInfo.getSortingId();
            if (sortingId == null || sortingId.equals(""))
                sortingId = "none";
            if(sortingId.length()>16){
                sortingId=sortingId.substring(0,16);
            }
        } catch (Exception e) {
            sortingId = "ex-sorting-id";
        }
        return sortingId;
    }
}
