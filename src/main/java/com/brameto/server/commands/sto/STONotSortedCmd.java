/*
 * Decides whether a barcode may still be sorted: it returns false when the barcode was scanned in
 * arrival mode before a configurable cut-off or is in the intercept set, and true otherwise. The
 * rules apply in sequence, so each later rule overrides the earlier ones.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.controllers.sto.STOCommonParams;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.ResultSet;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class STONotSortedCmd implements ICommand {

    private final String barcode;

    private static final Logger logger = Logger.getLogger(STONotSortedCmd.class);

    public STONotSortedCmd( String barcode) {

        this.barcode = barcode;
    }

    @Override
    public String getName() {
        return "STONotSorted";
    }

    @Override
    public Boolean run(Object params) {
        // Defaults to true, so a non-DbOperator argument, or no matching scan row, allows sorting.
        Boolean ret = true;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        // Cut-off age in milliseconds; e.g. an interval of 2 hours gives 2*60*60*1000 = 7,200,000,
        // so only scans recorded more than two hours ago match.
        long millseconds=STOCommonParams.getInstance().getNextSortInterceptHour()*60*60*1000;
        Timestamp scanTimestamp = new Timestamp(System.currentTimeMillis()-millseconds);
        DbOperator dbOperator = (DbOperator) params;
        String sql="select * from tt_sto_scanned_info  where barcode=? and recordDate<? and sortInfoMode='arrival'";
        try {

            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, barcode);
            dbOperator.setTimestamp(2,scanTimestamp);

            ResultSet rs = dbOperator.executeQuery();
            if (rs.next()) {

                ret = false;
            }

            // For the JiaDing site the age check is discarded and the result reset to true, but
            // the intercept check below still applies.
            if(STOCommonParams.getInstance().getSiteName().equalsIgnoreCase("JiaDing")){

                ret = true;

            }

            // Checked last so that an intercepted barcode yields false whatever the earlier steps
            // decided.
            if(STOSlotManager.getInstance().getBarcodeIntercept().containsKey(barcode)){

                ret = false;
            }

        } catch (Exception ex) {

            // Errors, including a null site name, are logged through the async logger and the
            // barcode is treated as not sortable.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sorted info : " + ex.getMessage(), 2));
            ret = false;
        }




        return ret;
    }
}
