/*
 * Records one machine operation as a numeric type, a worker number and a free-text description,
 * with plain getters and setters and no checks.
 */
package com.brameto.server.components.data;

public class MachineOps {
    private int opsType;
    private String workerNo;
    private String opsDesc;

    public int getOpsType(){
        return this.opsType;
    }

    public String getWorkerNo(){
        return this.workerNo;
    }

    public void setOpsType(int opsType){
        this.opsType = opsType;
    }

    public void setWorkerNo(String workerNo){
        this.workerNo = workerNo;
    }

    public String getOpsDesc() {
        return opsDesc;
    }

    public void setOpsDesc(String opsDesc) {
        this.opsDesc = opsDesc;
    }

}
