/*
 * Looks up the stored drop-off history for the parcel in sortInfo and copies its dropped slot back
 * into that same object. run needs a DbOperator as its argument. It prepares a parameterized query
 * on the barcode, executes it and walks the rows. Any exception is logged through the asynchronous
 * logger at level 2, and run returns false on every path, so the result reaches the caller only
 * through sortInfo.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class STOSortResultHistoryCmd implements ICommand {

    private static final Logger logger = Logger.getLogger(STOSortResultHistoryCmd.class);
    private final SortInfo sortInfo;

    public STOSortResultHistoryCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return "STOSortResultHistory";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator =(DbOperator) params;
        String sql = "select * from tt_sto_packet_off_history  where barcode=?";
        try {
            String wayBillNo = sortInfo.getBarcode();
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1,wayBillNo);
            ResultSet rs = dbOperator.executeQuery();

            // When several history rows match the barcode, each one overwrites the slot, so the
            // last row returned wins. With no matching rows the slot is left as it was.
            while (rs.next()) {
                int droppedSlot = rs.getInt("droppedSlot");
                sortInfo.setDroppedSlotId(droppedSlot);
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance()
                .execute(new LogTask(new Log4jLogger(logger),
                    "Catch exception when query tt_sto_packet_off_history info : " + ex.getMessage(),
                    2));
            ret = false;
        }
        return ret;
    }
}
