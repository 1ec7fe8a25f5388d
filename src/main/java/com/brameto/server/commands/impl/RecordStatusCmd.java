/*
 * Inserts one line-status row into tt_line_info from the MachineParams given at construction. run
 * needs a DbOperator argument and a non-null MachineParams. It clears old parameters, prepares the
 * insert and binds line code, switch time and status as strings. It returns true when at least one
 * row was written.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.MachineParams;

public class RecordStatusCmd implements ICommand{
    public static final String NAME = "RecordStatusCmd";

    private final MachineParams machineParams;

    private final String sql = "insert into tt_line_info(lineCode,switchTime,status) values (?,?,?)";

    public RecordStatusCmd(MachineParams machineParams) {
        this.machineParams = machineParams;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) return ret;
        // A null MachineParams is rejected before the database is touched.
        if (machineParams == null) return ret;
        try {
            DbOperator dbOperator = (DbOperator) params;

            // clear old parameters.
            dbOperator.clearParameters();

            dbOperator.prepareStatement(sql);

            // No defaults are substituted here, so each value goes in exactly as MachineParams
            // returns it.
            dbOperator.setString(1, machineParams.getLineCode());
            dbOperator.setString(2, machineParams.getSwitchTime());
            dbOperator.setString(3, machineParams.getStatus());

            // A zero row count or any exception gives false.
            int rs = dbOperator.executeUpdate();
            if (rs > 0) {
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
