/*
 * Closes the open package-slot rows of one package. Every row of tt_sto_package_slot with that
 * package code and status 0 is set to status 1 and stamped with a record date. run needs a
 * DbOperator.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class STOSlotPackUpdateCmd implements ICommand {
    private final String packCode;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
    /**
     * The timestamp is taken when the command object is built, not when run executes. It is
     * written into the SQL text, while the package code is bound as a parameter.
     */
    String strNow=df.format(new Date());
    String sql = "update tt_sto_package_slot set status=1, recordDate='"+strNow+
            "' where packageCode=? and status=0;";
    public STOSlotPackUpdateCmd(String packCode) {
        this.packCode = packCode;
    }

    @Override
    public String getName() {
        return "STOSlotPackUpdate";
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
            dbOperator.setString(1, packCode);
            int res = dbOperator.executeUpdate();
            // Zero matching rows still returns true; only an exception gives false.
            if (res >= 0) {
                ret = true;
            } else {
                ret = false;
            }

        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
}
