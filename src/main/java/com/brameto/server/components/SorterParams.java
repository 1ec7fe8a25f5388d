/*
 * Holds one process-wide set of sorter settings and runtime state, reached through getInstance,
 * which always returns the same lazily created object. Nearly every field is a plain value with a
 * matching getter and setter and no validation, so each value keeps its Java default (null, 0 or
 * false) until some caller sets it. init resets the current sort plan, marks the machine as
 * stopped and stamps the heartbeat time. isMachineStopped computes its result instead of returning
 * a field. Because all callers share the same instance, a setter call made anywhere is seen by
 * every later getter call.
 */
package com.brameto.server.components;

import com.brameto.common.log.LogUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class SorterParams {

    /**
     * Static; in this class it is used only by init to log a caught exception.
     */
    protected static final Logger logger = Logger.getLogger(SorterParams.class);

    /**
     * Holder class for lazy initialization: the JVM initializes it, and so constructs INSTANCE, on
     * the first call to getInstance, and class initialization runs only once even when several
     * threads call at the same time.
     */
    private static class SorterParameterHolder {
        private static SorterParams INSTANCE = new SorterParams();
    }

    /**
     * Returns the same object on every call; the first call triggers construction through the
     * holder class.
     */
    public static SorterParams getInstance() {
        return SorterParameterHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance; it sets nothing, so fields
     * keep Java defaults until init or the setters run.
     */
    private SorterParams() {

    }

    public String getDebugServerHost() {
        return debugServerHost;
    }

    public String getDebugServerPort() {
        return debugServerPort;
    }

    public int getDeleteDataTime() {
        return deleteDataTime;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public String getMachineStatus() {
        return machineStatus;
    }

    public int getMaxLoopCircles() {
        return maxLoopCircles;
    }

    public long getRecvHeartBeatTime() {
        return recvHeartBeatTime;
    }

    public int getRestoreDaysBoxInfo() {
        return restoreDaysBoxInfo;
    }

    public int getRestoreDaysPacketOff() {
        return restoreDaysPacketOff;
    }

    public int getRestoreDaysSlotPack() {
        return restoreDaysSlotPack;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getServerPort() {
        return serverPort;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public int getSortPlanId() {
        return sortPlanId;
    }

    public String getSortPlanName() {
        return sortPlanName;
    }

    public int getSortPlanRequestTime() {
        return sortPlanRequestTime;
    }

    public int getTurnNumber() {
        return turnNumber;
    }

    public int getUploadNum() {
        return uploadNum;
    }

    /**
     * Must be called explicitly, since the constructor sets nothing. Any exception from
     * initCommonParams is logged with its message and swallowed, so the caller gets no signal of
     * failure. Calling it again later resets the plan name, plan id, machine status and heartbeat
     * time, overwriting whatever the setters stored in between.
     */
    public void init() {
        try {
            initCommonParams();
        }
        catch (Exception ex) {
            LogUtil.LogError(logger, "SorterCommonParams init catch an exception : " + ex.getMessage());
        }
    }

    /**
     * True only when machineStatus equals the exact, case-sensitive string "stopped", so "Stopped"
     * gives false and so does a null status. Right after init this returns true until
     * setMachineStatus stores another value. The result is a boxed Boolean, but it is never null.
     */
    public Boolean isMachineStopped() {
        return machineStatus != null && machineStatus.equals("stopped");
    }

    public boolean isMultiCodeCheck() {
        return multiCodeCheck;
    }

    public boolean isNeedBoxInfo() {
        return needBoxInfo;
    }

    public boolean isNeedDataUpload() {
        return needDataUpload;
    }

    public boolean isNeedSortPlan() {
        return needSortPlan;
    }

    public boolean isNewThreadEachRequest() {
        return newThreadEachRequest;
    }

    public boolean isSimulateMode() {
        return simulateMode;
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

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setMachineStatus(String machineStatus) {
        this.machineStatus = machineStatus;
    }

    public void setMultiCodeCheck(boolean multiCodeCheck) {
        this.multiCodeCheck = multiCodeCheck;
    }

    public void setNeedBoxInfo(boolean needBoxInfo) {
        this.needBoxInfo = needBoxInfo;
    }

    public void setNeedDataUpload(boolean needDataUpload) {
        this.needDataUpload = needDataUpload;
    }

    public void setNeedSortPlan(boolean needSortPlan) {
        this.needSortPlan = needSortPlan;
    }

    public void setNewThreadEachRequest(boolean newThreadEachRequest) {
        this.newThreadEachRequest = newThreadEachRequest;
    }

    public void setRecvHeartBeatTime(long recvHeartBeatTime) {
        this.recvHeartBeatTime = recvHeartBeatTime;
    }

    public void setRestoreDaysBoxInfo(int restoreDaysBoxInfo) {
        this.restoreDaysBoxInfo = restoreDaysBoxInfo;
    }

    public void setRestoreDaysPacketOff(int resotreDaysPacketOff) {
        this.restoreDaysPacketOff = resotreDaysPacketOff;
    }

    public void setRestoreDaysSlotPack(int restoreDaysSlotPack) {
        this.restoreDaysSlotPack = restoreDaysSlotPack;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public void setSimulateMode(boolean simulateMode) {
        this.simulateMode = simulateMode;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public void setSortPlanId(int sortPlanId) {
        this.sortPlanId = sortPlanId;
    }

    public void setSortPlanName(String sortPlanName) {
        this.sortPlanName = sortPlanName;
    }

    public void setSortPlanRequestTime(int sortPlanRequestTime) {
        this.sortPlanRequestTime = sortPlanRequestTime;
    }

    public void setTurnNumber(int turnNumber) {
        this.turnNumber = turnNumber;
    }

    public void setUploadNum(int packUploadNum) {
        this.uploadNum = packUploadNum;
    }

    /**
     * Sets the values that describe no active plan and a stopped machine: plan name "none-plan",
     * plan id 0 and status "stopped". The heartbeat time becomes the current epoch milliseconds,
     * so it records the moment of init instead of the default 0.
     */
    private void initCommonParams() {
        sortPlanName = "none-plan";
        sortPlanId = 0;
        machineStatus = "stopped";
        recvHeartBeatTime = System.currentTimeMillis();
    }

    // 设备参数
    private String debugServerHost;
    private String debugServerPort;

    private int deleteDataTime;
    /**
     * Free-form text; within this class only the exact value "stopped" has meaning, through
     * isMachineStopped.
     */
    private String machineStatus;

    private int maxLoopCircles;
    private boolean multiCodeCheck;

    private boolean needBoxInfo;
    private boolean needDataUpload;
    private boolean needSortPlan;
    private boolean newThreadEachRequest;
    /**
     * Epoch milliseconds; init sets it to the current time, and setRecvHeartBeatTime accepts any
     * long without checking.
     */
    private long recvHeartBeatTime;

    private int restoreDaysBoxInfo;

    private int restoreDaysPacketOff;
    private int restoreDaysSlotPack;
    private String serverHost;

    private String serverPort;
    private boolean simulateMode;
    private int slotNumber;
    private int sortPlanId;
    private String sortPlanName;
    private int sortPlanRequestTime;

    private int turnNumber;

    private int uploadNum;
    private String machineCode;
    private String devType;
    private String orgCode;
    private String version;
    private String company;
    private String publicKey;

    private String lineCode;
    /**
     * The setter and getter pass the same list reference through without copying it, so changes
     * any holder makes to the list are visible to all; null until set.
     */
    private List<String> lineCodeList;

    private int isUseVC;
    private String ftpUrl;
    private String ftpUser;
    private String ftpPwd;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }


    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getLineCode() {
        return lineCode;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    public List<String> getLineCodeList() {
        return lineCodeList;
    }

    public void setLineCodeList(List<String> lineCodeList) {
        this.lineCodeList = lineCodeList;
    }

    public int getIsUseVC() {
        return isUseVC;
    }

    public void setIsUseVC(int isUseVC) {
        this.isUseVC = isUseVC;
    }

    public String getFtpUrl() {
        return ftpUrl;
    }

    public void setFtpUrl(String ftpUrl) {
        this.ftpUrl = ftpUrl;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPwd() {
        return ftpPwd;
    }

    public void setFtpPwd(String ftpPwd) {
        this.ftpPwd = ftpPwd;
    }
}
