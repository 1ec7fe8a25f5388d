/*
 * Inserts one row into the packet-off table built from a WheelSortInfo, using the DbOperator
 * passed to run. The seventeen placeholders are bound in column order. Helper methods turn empty
 * strings into "none", unparsable sorter ids into 0 and missing times into the current time.
 * Returns true only if the update affects a row; any exception becomes false.
 */
package com.brameto.server.commands.impl.sql;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.WheelSortInfo;

import java.sql.Timestamp;

public class TestRecordPacketOffCmd implements ICommand
{
    public static final String NAME = "TestRecordPacketOffCmd";

    /**
     * The setter indexes 1 to 17 in run must follow this column order exactly.
     */
    private final String sql = "insert into tt_packet_off(barcode, barcodeList, packageLength," +
            "packageWidth,packageHeight,packageVolume,scannedMode,sorterId, plcId, serverSlots," +
            "droppedSlot,sortingId,errorCodeSVR,errorCodePLC,packetOnTime,packetOffTime,recordTime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private final WheelSortInfo wheelSortInfo;

    public TestRecordPacketOffCmd(WheelSortInfo wheelSortInfo)
    {
        this.wheelSortInfo = wheelSortInfo;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public Boolean run(Object params)
    {
        Boolean ret = false;

        if (!(params instanceof DbOperator))
        {
            return ret;
        }

        try
        {
            DbOperator dbOperator = (DbOperator) params;

            dbOperator.prepareStatement(sql);

            String barcode = isStringNullToNone(wheelSortInfo.getBarcode());
            dbOperator.setString(1, barcode);

            // toString is called before the "none" check, so a null barcode list throws
            // NullPointerException, which makes run return false.
            String barcodeList = isStringNullToNone(wheelSortInfo.getBarcodeList().toString());
            dbOperator.setString(2, barcodeList);

            String packageLength = isStringNullToNone(wheelSortInfo.getPackageLength());
            dbOperator.setString(3, packageLength);

            String packageWidth = isStringNullToNone(wheelSortInfo.getPackageWidth());
            dbOperator.setString(4, packageWidth);

            String packageHeight = isStringNullToNone(wheelSortInfo.getPackageHeight());
            dbOperator.setString(5, packageHeight);

            String packageVolume= isStringNullToNone(wheelSortInfo.getPackageVolume());
            dbOperator.setString(6, packageVolume);

            String scannedMode= isStringNullToNone(wheelSortInfo.getScannedMode());
            dbOperator.setString(7, scannedMode);

            // The sorter id arrives as a string and is parsed: "12" gives 12, while "A1" or null
            // gives 0.
            int sorterId = isStringToInt(wheelSortInfo.getSorterID());
            dbOperator.setInt(8, sorterId);

            String plcId = isStringNullToNone(wheelSortInfo.getPlcId());
            dbOperator.setString(9, plcId);

            // Converted with String.valueOf only, without passing through isStringNullToNone.
            String serverSlots = String.valueOf(wheelSortInfo.getServerSlotId());
            dbOperator.setString(10, serverSlots);

            int droppedSlot = wheelSortInfo.getDroppedSlotId();
            dbOperator.setInt(11, droppedSlot);

            String sortingId= isStringNullToNone(wheelSortInfo.getSortingId());
            dbOperator.setString(12, sortingId);

            int errorCodeSVR = wheelSortInfo.getErrorCodeSVR();
            dbOperator.setInt(13, errorCodeSVR);

            int errorCodePLC = wheelSortInfo.getErrorCodePLC();
            dbOperator.setInt(14, errorCodePLC);

            // Each missing time falls back to the current time separately. Two missing times
            // filled here can therefore differ slightly.
            String packetOnTime = isTimeToString(wheelSortInfo.getPacketOnTime());
            dbOperator.setString(15, packetOnTime);

            String packetOffTime = isTimeToString(wheelSortInfo.getPacketOffTime());
            dbOperator.setString(16, packetOffTime);

            String recordTime= isTimeToString(wheelSortInfo.getRecordTime());
            dbOperator.setString(17, recordTime);

            int res = dbOperator.executeUpdate();
            if (res > 0)
            {
                ret = true;
            }

        } catch (Exception ex)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Maps null or "" to "none". Any other string, including whitespace-only text, is returned
     * unchanged.
     */
    private String isStringNullToNone(String str)
    {
        if (str == null || str.equals(""))
        {
            str = "none";
        }

        return str;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, since Integer.valueOf throws
     * NumberFormatException for each of these. For example, "2147483648" gives 0.
     */
    private int isStringToInt(String str)
    {
        int ret = 0;
        try
        {
            ret = Integer.valueOf(str);
        } catch (Exception e)
        {
            // unparsable values fall back to 0
        }

        return ret;
    }

    /**
     * Formats with Timestamp.toString, substituting the current time from SortProtocolCreator when
     * the value is null. The initial "" is always overwritten.
     */
    private String isTimeToString(Timestamp time)
    {
        String ret = "";
        if (time == null)
        {
            time = SortProtocolCreator.getInstance().createCurrentTimeStamp();
        }
        ret = time.toString();
        return ret;
    }
}
