/*
 * Inserts one packet-on record into tt_packet_on_info through a DbOperator passed to run. The
 * PacketOnInfo given to the constructor is read field by field, and null or empty text fields are
 * replaced by placeholders ("none" or "0") so that all nine parameters get a value. A missing
 * timestamp is replaced by the current time from SortProtocolCreator. run prepares the statement,
 * binds the values in column order and reports success only when at least one row was inserted.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.PacketOnInfo;

import java.sql.Timestamp;

public class RecordPacketOnCmd implements ICommand {
    public static final String NAME = "RecordPacketOnCmd";

    private final PacketOnInfo packetOnInfo;

    /**
     * The nine placeholders follow the column list, and each setString index below must match its
     * position here. Adding a column means renumbering every later binding.
     */
    private final String sql = "insert into tt_packet_on_info(barcode,platId,carId,plcId,platMode,scannedMode,scannedPlatType,workerNo,packetOnTime) values(?,?,?,?,?,?,?,?,?);";

    public RecordPacketOnCmd(PacketOnInfo packetOnInfo) {
        this.packetOnInfo = packetOnInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        // A params value that is not a DbOperator, including null, returns false without touching
        // the database.
        if (!(params instanceof DbOperator)) return ret;
        try
        {
            DbOperator dbOperator = (DbOperator)params;

            // The statement has to be prepared before any setString call, because the parameters
            // bind to this prepared statement.
            dbOperator.prepareStatement(sql);

            String barcode = packetOnInfo.getBarcode();
            if(barcode == null || barcode.equals("")) {
                barcode = "none";
            }
            dbOperator.setString(1,barcode);

            // platId is turned into its text form so that it binds with setString like the other
            // columns.
            String platId = String.valueOf(packetOnInfo.getPlatId());
            if(platId == null || platId.equals("")) {
                platId = "none";
            }
            dbOperator.setString(2,platId);

            String carId = packetOnInfo.getCarId();
            if(carId== null || carId.equals("")) {
                // An empty carId falls back to "0" rather than "none", and so does platMode below.
                carId = "0";
            }
            dbOperator.setString(3,carId);

            String plcId = packetOnInfo.getPlcId();
            if(plcId== null || plcId.equals("")) {
                plcId = "none";
            }
            dbOperator.setString(4,plcId);
            String platMode = packetOnInfo.getPlatMode();
            if(platMode == null || platMode.equals("")) {
                platMode = "0";
            }
            dbOperator.setString(5,platMode);
            String scannedMode = packetOnInfo.getScannedMode();

            if(scannedMode == null || scannedMode.equals("")) {
                scannedMode = "none";
            }
            dbOperator.setString(6,scannedMode);

            String scannedPlatType = packetOnInfo.getScannedPlatType();
            if(scannedPlatType == null || scannedPlatType.equals("")) {
                scannedPlatType = "none";
            }
            dbOperator.setString(7,scannedPlatType);

            // workerNo is not read from packetOnInfo, so every row is written with the fixed value
            // "none-worker".
            String workerNo = "none-worker";
            dbOperator.setString(8,workerNo);
            Timestamp packetOnTime = packetOnInfo.getPacketOnTime();
            if(packetOnTime == null) {
                packetOnTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            // The time is bound as Timestamp.toString text, in the form yyyy-mm-dd
            // hh:mm:ss.fffffffff, and not as a timestamp parameter.
            String packetOnTimeContent = packetOnTime.toString();
            dbOperator.setString(9,packetOnTimeContent);

            // executeUpdate returns the affected row count. An insert of 1 row maps to true and 0
            // rows maps to false.
            int res =dbOperator.executeUpdate();
            if(res > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        catch(Exception ex) {
            // Any failure while binding or executing ends here as false, including a null
            // packetOnInfo, which throws at the first getter.
            ret = false;
        }

        return ret;
    }
}
