/*
 * Loads the most recent intercepted barcodes, up to 3000 rows newest first, into the shared
 * intercept map held by STOSlotManager, which STONotSortedCmd consults when deciding whether a
 * barcode may be sorted.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.ResultSet;

public class STOBarcodeInterceptResetCmd implements ICommand {


    private final String sql = "select * from tt_sto_barcode_intercept order by recordDate desc limit 3000;";

    public STOBarcodeInterceptResetCmd(String intercept) {

    }

    @Override
    public String getName() {
        return "stoBarcodeInterceptReset";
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
            // This command only adds entries, so barcodes already in the map from earlier runs
            // stay; with the barcode as both key and value, repeated loads are idempotent.
            while (rs.next()) {

                String barcode=rs.getString("barcode");

                // Rows with a null barcode are skipped.
                if(barcode!=null){
                    STOSlotManager.getInstance().getBarcodeIntercept().put(barcode,barcode);
                }
            }
            ret = true;
        } catch (Exception ex) {
            // A failure part-way keeps the entries already added and returns false.
            ret = false;
        }

        return ret;
    }
}
