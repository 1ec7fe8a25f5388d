/*
 * Reads the shift ID from the first row of the shift table and stores it as the current shift in
 * STOCommonParams.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.sql.ResultSet;

public class STOFetchShiftIDCmd implements ICommand {

    private final String sql = "select * from tt_sto_shift limit 1;";

    @Override
    public String getName() {
        return "STOFetchShiftID";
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

            ResultSet rs = dbOperator.executeQuery();
            // The query is limited to one row, so the body runs at most once; an empty table
            // leaves the current shift unchanged and returns false.
            while (rs.next()) {

                String ShiftID = rs.getString("shiftID");
                // A null or non-numeric shiftID throws here and is reported as false without
                // changing the stored shift.
                long  lShiftID=Long.parseLong(ShiftID);

                STOCommonParams.getInstance().setCurBanci(lShiftID);

                ret = true;
            }
        } catch (Exception ex) {

            ret = false;
        }

        return ret;
    }
}
