/*
 * Writes one operator action as a row of tt_machine_ops_info through the DbOperator given to run:
 * a worker number, a numeric operation type and a description. It returns true when the insert
 * affects at least one row, and false on a wrong parameter, zero affected rows or any exception.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.MachineOps;

public class RecordMachineOpsCmd implements ICommand {

    public static final String NAME="RecordMachineOpsCmd";

    private final MachineOps machineOps;

    private final String sql="insert into tt_machine_ops_info(workerNo,opsType,opsDesc) values(?,?,?);";

    public RecordMachineOpsCmd(MachineOps machineOps){
        this.machineOps=machineOps;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret=false;
        //param is not a DbOperator
        if(!(params instanceof DbOperator)){
            return ret;
        }

        try{
            DbOperator dbOperator=(DbOperator)params;
            dbOperator.prepareStatement(sql);

            String wokerNo=this.machineOps.getWorkerNo();
            // A null or empty worker number is stored as "none", so this column is never bound to
            // null here.
            if(wokerNo==null||wokerNo.equals("")) wokerNo="none";
            dbOperator.setString(1,wokerNo);

            // opsType is an int and is bound without any default substitution.
            dbOperator.setInt(2,this.machineOps.getOpsType());

            String opsDesc=this.machineOps.getOpsDesc();
            // A missing description gets the same "none" substitution as the worker number.
            if(opsDesc==null||opsDesc.equals("")) opsDesc="none";
            dbOperator.setString(3,opsDesc);


            int res=dbOperator.executeUpdate();
            if(res>0){
                ret=true;
            }
            else{
                ret=false;
            }
        }catch(Exception ex){
            ret=false;
        }
        return ret;
    }
}
