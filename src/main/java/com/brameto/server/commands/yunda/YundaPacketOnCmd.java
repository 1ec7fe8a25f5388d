/*
 * Writes a packet-on event to tt_yunda_packet_on with the barcode, car, platform and platform mode
 * of the SortInfo given at construction. run takes the DbOperator as params, binds four
 * placeholders and returns true only if the insert changed a row. A wrong params type or any
 * exception gives false.
 */
package com.brameto.server.commands.yunda;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;

public class YundaPacketOnCmd implements ICommand {

    private final SortInfo sortInfo;
    private final String sql = "insert into tt_yunda_packet_on(barcode,carId,platId,platMode) values(?,?,?,?);";

    public YundaPacketOnCmd(SortInfo sortInfo) {
        super();
        this.sortInfo = sortInfo;
    }

    /**
     * get name of Yunda PacketOn cmd
     *
     * @return name of YundaPacketOn
     */
    @Override
    public String getName() {
        return "YundaPacketOn";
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
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            String barcode = sortInfo.getBarcode();
            if (barcode == null || barcode.equals("")) {
                barcode = "none";
            }
            dbOperator.setString(1, barcode);
            String carId = sortInfo.getCarId();
            // The car id defaults to "0" while the other text fields default to "none";
            // YundaPacketOffCmd uses the same "0" car default.
            if (carId == null || carId.equals("")) {
                carId = "0";
            }
            dbOperator.setString(2, carId);
            // The platform id goes through String.valueOf before the empty check.
            String platId = String.valueOf(sortInfo.getPlatId());
            if (platId == null || platId.equals("")) {
                platId = "none";
            }
            dbOperator.setString(3, platId);
            String platMode = sortInfo.getPlatMode();
            if (platMode == null || platMode.equals("")) {
                platMode = "none";
            }
            dbOperator.setString(4, platMode);
            // The row count decides the result: 0 gives false and 1 gives true.
            int res = dbOperator.executeUpdate();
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
