/*
 * Inserts one machine operation record holding a worker number, a numeric operation type and a
 * description, from a MachineOps object. run returns false for a non-DbOperator argument, for any
 * exception, or when the insert affects no rows. It returns true when at least one row is written.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.MachineOps;

public class RecordMachineOpsCmd implements ICommand {

    public final static String NAME = "RecordMachineOpsCmd";

    private final MachineOps machineOps;

    private final String sql = "insert into tt_machine_ops_info(workerNo,opsType,opsDesc) values(?,?,?);";

    public RecordMachineOpsCmd(MachineOps machineOps) {
        this.machineOps = machineOps;
    }

    @Override
    public String getName() {
        return RecordMachineOpsCmd.NAME;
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

            // A null or empty worker number is stored as "none", so the column never receives null
            // or "" from this command.
            String wokerNo = machineOps.getWorkerNo();
            if (wokerNo == null || wokerNo.equals("")) {
                wokerNo = "none";
            }
            dbOperator.setString(1, wokerNo);
            // The operation type is bound as an int with no substitution.
            dbOperator.setInt(2, machineOps.getOpsType());

            String opsDesc = machineOps.getOpsDesc();
            // The description gets the same "none" placeholder when null or empty.
            if (opsDesc == null || opsDesc.equals("")) {
                opsDesc = "none";
            }
            dbOperator.setString(3, opsDesc);

            int res = dbOperator.executeUpdate();
            // Success is judged by the affected row count, not just by the absence of an
            // exception.
            if (res > 0) {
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
