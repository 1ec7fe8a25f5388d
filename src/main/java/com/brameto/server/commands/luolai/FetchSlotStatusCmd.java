/*
 * Loads the stored status of one sorter slot from tt_slot_status into a SlotInfo. run looks the
 * row up by the slot id parsed as an integer and copies the mode, quantities, begin time, lock and
 * open flags and lock mode onto the SlotInfo. It returns true once the query completes, whether or
 * not a row matched, and false on a non-DbOperator argument or any exception.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;

import java.sql.ResultSet;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class FetchSlotStatusCmd  implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchSlotStatusCmd.class);
    private final SlotInfo slotInfo;

    public FetchSlotStatusCmd(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
    }

    @Override
    public String getName() {
        return "FetchSlotStatus";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator = (DbOperator) params;

        String sql = "select * from tt_slot_status  where slot=?";
        try {

            dbOperator.prepareStatement(sql);
            // A non-numeric slot id throws NumberFormatException here, which the catch turns into
            // false.
            dbOperator.setInt(1, Integer.parseInt(slotInfo.getSlotId()));
            ResultSet rs = dbOperator.executeQuery();

            // Each matching row overwrites the same SlotInfo, so with several rows the last one
            // read stands; with none, the SlotInfo keeps its previous values.
            while (rs.next()) {
                String mode = rs.getString("mode");
                slotInfo.setSortInfoMode(mode);

                int qty= rs.getInt("qty");
                slotInfo.setLpnQty(qty);

                int mailCount= rs.getInt("actQty");
                slotInfo.setMailCount(mailCount);
                //first begin time from first packet
                Timestamp ts =rs.getTimestamp("firstPacketOffTime");
                // A slot with no first packet yet takes the current time as its begin time.
                if( ts == null ){

                    ts= SorterProtocolCreator.getInstance().createCurrentTimeStamp();
                }
                slotInfo.setBeginTime(ts);

                int isLock= rs.getInt("isLock");
                slotInfo.setIsLocked(isLock);

                int isOpen= rs.getInt("isOpen");
                slotInfo.setIsOpen(isOpen);

                int isElectricFull= rs.getInt("isElectricFull");
                // The isElectricFull column is stored through setIsShadow.
                slotInfo.setIsShadow(isElectricFull);

                String lockMode =rs.getString("lockMode");
                // Both NULL and an empty string default to N.
                if(lockMode==null || lockMode.equalsIgnoreCase("") ){
                    lockMode ="N";
                }
                slotInfo.setLockMode(lockMode);

            }
            // Success does not depend on a row having been found.
            ret = true;
        } catch (Exception ex) {


            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when FetchSlotStatusCmd : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }
}
