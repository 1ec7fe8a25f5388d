/*
 * Closes at most one open package-slot row for a slot: the newest status-0 row of that slot whose
 * record date is more than two minutes before the command was built is set to status 1. The
 * constructor fixes both the cutoff time and the full SQL. run then only binds the slot and the
 * cutoff, and returns true when a row changed.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class STOSlotStatusUpdateCmd implements ICommand {
    String sql = "update tt_sto_package_slot set status=1 where status=0";
    private final String slot;
    private final String strTime;

    public STOSlotStatusUpdateCmd(String slot) {
        int minutes = -2;
        this.slot = slot;
        this.strTime = getDateTime(minutes);
        // The conditions are appended once per instance. ORDER BY with LIMIT 1 picks the row with
        // the latest recordDate that is still before the cutoff.
        sql += " and slot=? and recordDate<? ORDER BY recordDate desc limit 1";
    }

        @Override
        public String getName() {
            return "STOSlotStatusUpdate";
        }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, slot);
            // The cutoff is bound as a string in the same yyyy-MM-dd HH:mm:ss pattern that
            // STOSlotPackUpdateCmd uses to write record dates.
            dbOperator.setString(2, strTime);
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

    /**
     * Formats the current time, parses it back to drop milliseconds, then shifts it by the given
     * number of minutes. With -2, a clock time of 10:15:30.750 gives a string ending in 10:13:30.
     * A parse failure returns the empty string.
     */
    private String getDateTime(int durMinutes) {
        String strDtime = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strNow = df.format(new Date());
        Date dnow;
        try {
            dnow = df.parse(strNow);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dnow);
            cal.add(Calendar.MINUTE, durMinutes);
            strDtime = df.format(cal.getTime());
        } catch (ParseException e) {
        }
        return strDtime;
    }

}
