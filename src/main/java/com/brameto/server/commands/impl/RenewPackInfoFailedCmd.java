/*
 * Sets printFlag back to 0 on rows whose boxCode equals the pack's barcode, so the printFlag=0
 * query in FetchPacknfosCmd returns that pack again on a later fetch. run returns true only when
 * at least one row changed. When no row changed, it queues a log task on LoggerExecutor and
 * returns false. It also returns false for a non-DbOperator argument or any exception.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.PackInfo;

import org.apache.log4j.Logger;

public class RenewPackInfoFailedCmd implements ICommand {
    public static final String NAME = "RenewPackInfoFailedCmd";
    private static final Logger logger = Logger.getLogger(
            RenewPackInfoFailedCmd.class);
    private final PackInfo packInfo;
    /**
     * Matching by boxCode resets every row that shares the box code, not one row by id.
     */
    private final String sql = "update tt_slot_pack_info set printFlag=0 "
                                    + "where boxCode=?";

    public RenewPackInfoFailedCmd(PackInfo packInfo) {
        this.packInfo = packInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        do {
            if (!(params instanceof DbOperator)) {
                break;
            }

            try {
                DbOperator dbOperator = (DbOperator) params;
                dbOperator.prepareStatement(sql);
                // The first placeholder gets the barcode, which FetchPacknfosCmd filled from the
                // boxCode column.
                dbOperator.setString(1, packInfo.getBarcode());
                int exeRet = dbOperator.executeUpdate();
                // A count of 0 means no row had that box code.
                if (exeRet <= 0) {
                    // The message is logged through the shared executor instead of being written
                    // inline on this thread.
                    LoggerExecutor.getInstance().execute(
                            new LogTask(new Log4jLogger(logger), 
                                        "update slot pack info print failed "
                                        + "into tb_slot_pack_record failed!", 
                                        2)
                    );
                }
                else {
                    ret = true;
                }
            }
            catch (Exception ex) {
                // An exception is not logged; the caller sees only false.
                ret = false;
            }
        } while(false);

        return ret;
    }
}
