/*
 * Inserts one packet-off event per run into tt_yunda_packet_off. Values come from the SortInfo
 * given at construction and from its data JSON (slotsContent, sortMode, logicSlot). run binds them
 * to fourteen placeholders in column order on the DbOperator passed as params. Null or empty text
 * values get defaults while int values are bound as given, and run reports success only when the
 * insert changes at least one row.
 */
package com.brameto.server.commands.yunda;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;

import org.json.JSONObject;

public class YundaPacketOffCmd implements ICommand {

    private final SortInfo sortInfo;
    /**
     * Placeholder order must match the set calls in run, from 1 barcode to 14 logicSlot. The
     * bindUUID column is what YundaSlotBindCmd counts rows by.
     */
    private final String sql = "insert into tt_yunda_packet_off(barcode,carId,platId,platMode,obrNumber,destinationCode,droppedSlot,droppedTimeStamp,droppedErrorCode,bindUUID,plcId,interceptFlag,slotSource,logicSlot) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";


    public YundaPacketOffCmd(SortInfo sortInfo) {
        super();
        this.sortInfo = sortInfo;
    }


    /**
     * get name of Yunda PacketOff cmd
     *
     * @return name of YundaPacketOff
     */
    @Override
    public String getName() {
        return "YundaPacketOff";
    }

    /*
     * check the params
     *
     * @see com.brameto.common.command.ICommand#run(java.lang.Object)
     */
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        JSONObject dataobj = sortInfo.getDataObj();
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            String barcode = sortInfo.getBarcode();
            if (barcode == null || barcode.equals("")) {
                barcode = "none";
            }
            dbOperator.setString(1, barcode);
            String carId = sortInfo.getCarId();
            // Car and platform ids default to "0", unlike the other text columns, which default to
            // "none".
            if (carId == null || carId.equals("")) {
                carId = "0";
            }
            dbOperator.setString(2, carId);
            String platId = sortInfo.getPlatId();
            if (platId == null || platId.equals("")) {
                platId = "0";
            }
            dbOperator.setString(3, platId);
            String platMode = sortInfo.getPlatMode();
            if (platMode == null || platMode.equals("")) {
                platMode = "none";
            }
            dbOperator.setString(4, platMode);
            // The int fields obr, droppedSlot, droppedErrorCode and interceptFlag are bound
            // directly with no default substitution.
            int obrNumber = sortInfo.getObr();
            dbOperator.setInt(5,obrNumber);
            // The destination code is read from slotsContent; org.json getString throws if the key
            // is absent, which ends run with false.
            String destinationCode = dataobj.getString("slotsContent");
            if (destinationCode == null || destinationCode.equals("")) {
                destinationCode = "none";
            }
            dbOperator.setString(6, destinationCode);
            int droppedSlot = sortInfo.getDroppedSlotId();
            dbOperator.setInt(7,droppedSlot);
            String droppedTimeStamp = sortInfo.getTimePacketOff();
            if (droppedTimeStamp == null || droppedTimeStamp.equals("")) {
                droppedTimeStamp = "none";
            }
            dbOperator.setString(8, droppedTimeStamp);
            int droppedErrorCode = sortInfo.getDroppedErrorCode();
            dbOperator.setInt(9,droppedErrorCode);
            // The pack code is stored as bindUUID, tying this drop row to a slot pack.
            String bindUUID = sortInfo.getPackCode();
            if (bindUUID == null || bindUUID.equals("")) {
                bindUUID = "none";
            }
            dbOperator.setString(10,bindUUID);
            String plcId = sortInfo.getPlcId();
            if (plcId == null || plcId.equals("")) {
                plcId = "none";
            }
            dbOperator.setString(11,plcId);
            int interceptFlag = sortInfo.getInterceptFlag();
            dbOperator.setInt(12,interceptFlag);
            // The slotSource column is filled from the JSON key sortMode.
            String slotSource = dataobj.getString("sortMode");
            if (slotSource == null || slotSource.equals("")) {
                slotSource = "none";
            }
            dbOperator.setString(13,slotSource);
            String logicSlot = dataobj.getString("logicSlot");
            if (logicSlot == null || logicSlot.equals("")) {
                logicSlot = "none";
            }
            dbOperator.setString(14,logicSlot);


            int res = dbOperator.executeUpdate();
            // Zero rows changed gives false and one or more gives true.
            if (res <= 0) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

}
