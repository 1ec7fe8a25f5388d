/*
 * Holds sorter-wide runtime settings in a mutable singleton read and written through plain getters
 * and setters. init gives the machine status "stopped" and stamps the heartbeat time with the
 * current clock, logging and swallowing any exception. Every other field stays at its Java default
 * (null, 0 or false) until a setter is called.
 */
package com.brameto.server.components;

import com.brameto.common.log.LogUtil;

import org.apache.log4j.Logger;

/**
 * 分拣机通用参数
 *
 */
public class SorterParams {
    private static class SorterParameterHolder {
        private static SorterParams INSTANCE = new SorterParams();
    }
    protected static final org.apache.log4j.Logger logger = Logger.getLogger(SorterParams.class);
    public static SorterParams getInstance() {
        return SorterParameterHolder.INSTANCE;
    }
    //调试服务器地址
    private String debugServerHost;
    //调试服务器端口
    private String debugServerPort;
    //删除数据时间
    private int deleteDataTime;
    //设备状态
    private String machineStatus;
    //是否需要上传数据
    private boolean needDataUpload;
    //是否每个请求新建线程处理
    private boolean newThreadEachRequest;
    //接收心跳时间
    private long recvHeartBeatTime;
    //回溯几天的数据
    private int restoreDaysData;
    //服务器地址
    private String serverHost;
    //服务器端口
    private String serverPort;
    //格口号
    private int slotNumber;
    //数据上传数量
    private int uploadNum;
    private int TurnNumber;
    /**
     * Default Constructor
     */
    private SorterParams() {
    }
    public String getDebugServerHost() {
        return this.debugServerHost;
    }
    public String getDebugServerPort() {
        return this.debugServerPort;
    }
    public int getDeleteDataTime() {
        return this.deleteDataTime;
    }
    public String getMachineStatus() {
        return this.machineStatus;
    }
    /**
     * After init this is epoch milliseconds from System.currentTimeMillis; before init it is 0.
     */
    public long getRecvHeartBeatTime() {
        return this.recvHeartBeatTime;
    }
    public int getRestoreDaysData() {
        return this.restoreDaysData;
    }
    public String getServerHost() {
        return this.serverHost;
    }
    public String getServerPort() {
        return this.serverPort;
    }
    public int getSlotNumber() {
        return this.slotNumber;
    }
    public int getUploadNum() {
        return this.uploadNum;
    }
    /**
     * Call before reading the machine status or heartbeat time, since only initCommonParams sets
     * them.
     */
    public void init() {
        try{
            initCommonParams();
        }
        catch(Exception ex){
            LogUtil.LogError(logger, "SorterCommonParams init catch an exception : " + ex.getMessage());
        }
    }
    /**
     * Returns a boxed Boolean. Only the exact, case-sensitive "stopped" gives true, and a null
     * status gives false, so before init the machine does not count as stopped.
     */
    public Boolean isMachineStopped(){
        return (this.machineStatus != null && this.machineStatus.equals("stopped"));
    }
    public boolean isNeedDataUpload() {
        return this.needDataUpload;
    }
    public boolean isNewThreadEachRequest() {
        return this.newThreadEachRequest;
    }
    public void setDebugServerHost(String debugServerHost) {
        this.debugServerHost = debugServerHost;
    }
    public void setDebugServerPort(String debugServerPort) {
        this.debugServerPort = debugServerPort;
    }
    public void setDeleteDataTime(int deleteDataTime) {
        this.deleteDataTime = deleteDataTime;
    }
    public void setMachineStatus(String machineStatus) {
        this.machineStatus = machineStatus;
    }
    public void setNeedDataUpload(boolean needDataUpload) {
        this.needDataUpload = needDataUpload;
    }
    public void setNewThreadEachRequest(boolean newThreadEachRequest) {
        this.newThreadEachRequest = newThreadEachRequest;
    }
    public void setRecvHeartBeatTime(long recvHeartBeatTime) {
        this.recvHeartBeatTime = recvHeartBeatTime;
    }
    public void setRestoreDaysData(int restoreDaysData) {
        this.restoreDaysData = restoreDaysData;
    }
    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }
    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    /**
     * TurnNumber is read and written only through this getter and setTurnNumber.
     */
    public int getTurnNumber() {
        return TurnNumber;
    }

    public void setTurnNumber(int turnNumber) {
        TurnNumber = turnNumber;
    }

    /**
     * The parameter name differs, but this sets the same uploadNum that getUploadNum returns.
     */
    public void setUploadNum(int packUploadNum) {
        this.uploadNum = packUploadNum;
    }
    private void initCommonParams() {
        // Starts stopped until some caller sets another status through setMachineStatus.
        this.machineStatus = "stopped";
        this.recvHeartBeatTime = System.currentTimeMillis();
    }
}
