/*
 * Loads the web-query settings from the first row of tt_sto_webquery_config and pushes them into
 * the shared STOCommonParams singleton, where other components read them. run requires a
 * DbOperator. It returns true only when a row was read, and false when the argument is of another
 * type, the table is empty or any exception occurs.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.sql.ResultSet;

public class STOWebQuerySlotConfigCmd implements ICommand {

    private final String custom;

    /**
     * Because of limit 1, the loop below runs at most once, so the settings never mix values from
     * several rows.
     */
    String sql = "SELECT * from tt_sto_webquery_config limit 1;";

    public STOWebQuerySlotConfigCmd(String custom) {
        this.custom = custom;
    }

    @Override
    public String getName() {
        return "STOWebQuerySlotConfig";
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
            while (rs.next()) {
                int isSortServiceUseWeb = rs.getInt("isSortServiceUseWeb");
                // Each integer flag column maps to a boolean by sign: any value above zero enables
                // it, and zero or a negative value disables it.
                if (isSortServiceUseWeb > 0) {
                    STOCommonParams.getInstance().setRequestWebSlot(true);
                } else {
                    STOCommonParams.getInstance().setRequestWebSlot(false);
                }

                int isUseBanci = rs.getInt("isUseBanci");
                if (isUseBanci > 0) {
                    STOCommonParams.getInstance().setUserBanci(true);
                } else {
                    STOCommonParams.getInstance().setUserBanci(false);
                }

                int nextSortHourIntercept = rs.getInt("nextSortInterceptHour");
                // A zero or negative hour is ignored, which leaves whatever intercept hour
                // STOCommonParams held before.
                if (nextSortHourIntercept > 0)                {
                    STOCommonParams.getInstance().setNextSortInterceptHour(nextSortHourIntercept);
                }

                int isHaveMonitorService = rs.getInt("isHaveMonitorService");
                if (isHaveMonitorService > 0) {
                    STOCommonParams.getInstance().setHavaMonitorService(true);
                } else {
                    STOCommonParams.getInstance().setHavaMonitorService(false);
                }

                int isUploadWutong = rs.getInt("isUploadWuTong");
                // Unlike the other flags, this value is passed through as the raw integer instead
                // of being turned into a boolean.
                STOCommonParams.getInstance().setIsUploadWutong(isUploadWutong);

                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
}
