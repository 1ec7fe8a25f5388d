/*
 * Writes the sorter's current mode and client status into tt_sorter_status, always on the row with
 * id 1, so the table serves as a single status record. run binds the mode as a string and the
 * client status as an int through the DbOperator argument. It returns true when that row was
 * updated.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SorterStatus;

/**
 * 修改状态
 */
public class RenewSorterStatusCmd implements ICommand {
    public static final String NAME = "RenewSorterStatusCmd";

    private final SorterStatus sorterStatus;

    /**
     * The row id is fixed at 1 in the SQL. If no such row exists, the update changes nothing and
     * run returns false.
     */
    private final String sql = "update tt_sorter_status set currentMode=?,clientStatus=? where id=1;";

    public RenewSorterStatusCmd(SorterStatus sorterStatus) {
        this.sorterStatus = sorterStatus;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) return ret;
        try
        {
            DbOperator dbOperator = (DbOperator)params;

            dbOperator.prepareStatement(sql);

            dbOperator.setString(1,sorterStatus.getCurrentMode());
            dbOperator.setInt(2,sorterStatus.getClientStatus());

            int rs =dbOperator.executeUpdate();
            if(rs > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        catch(Exception ex) {
            ret = false;
        }

        return ret;
    }
}
