/*
 * Keeps the sorter's slot records in memory and decides which slots serve as trash slots for each
 * failure type. init sizes a lock-status byte array from SorterParams, loads every slot record
 * through a SQL command, then loads each trash type's slot ids through another command and starts
 * a status task. Slot records and trash slots are held in maps keyed by the decimal string of the
 * slot id. The trash map only accepts ids already in the slot map, so slots must be loaded before
 * trash slots. Soft-lock changes are written into the byte array at index slot id minus one and
 * sent to a PLC over a Netty channel. Slot snapshots are copied before they are queued for
 * restore.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerManager;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.task.SlotStatusTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * Singleton; obtain it only through getInstance, since the constructor is private.
 */
public class SlotManager {

    /**
     * Trash type ids 1 to 10 use the same numbers as ERROR_CODE_1 to ERROR_CODE_10 in
     * SortCommonDefines. The same id tags each list sent to the PLC, and 0 marks a normal slot.
     */
    public static final int NORMAL_SLOT_0 = 0;
    public static final int TRASH_SLOT_1_NO_INFO = 1;
    public static final int TRASH_SLOT_2_NO_PLAN = 2;
    public static final int TRASH_SLOT_3_NO_READ = 3;
    public static final int TRASH_SLOT_4_MULTI_BARCODE = 4;
    public static final int TRASH_SLOT_5_MAX_CIRCLE = 5;
    public static final int TRASH_SLOT_6_LOST_PACKET = 6;
    public static final int TRASH_SLOT_7_OVER_TIME = 7;
    public static final int TRASH_SLOT_8_IBB_ERROR = 8;
    public static final int TRASH_SLOT_9_UNKNOWN_ERROR = 9;
    public static final int TRASH_SLOT_10_SERVER_ERROR = 10;


    /**
     * Holder idiom: INSTANCE is built when this nested class is first loaded, which is the first
     * getInstance call. JVM class initialization makes that happen once without explicit locking.
     */
    private static class SlotManagerHolder {
        private static final SlotManager INSTANCE = new SlotManager();
    }

    private static final Logger logger = Logger.getLogger(SlotManager.class);

    public static SlotManager getInstance() {
        return SlotManagerHolder.INSTANCE;
    }

    /**
     * Each typed list is replaced as a whole by its set...TrashSlots method. The getters below
     * return these same list objects, not copies, so holders of a list see later reloads.
     */
    private final List<Integer> ibbErrorTrashSlotList = new ArrayList<Integer>(); //ibb错误垃圾嘴;
    private final List<Integer> invalidCodeTrashSlotList = new ArrayList<Integer>(); //非法条码垃圾嘴
    private final List<Integer> lostPackTrashSlotList = new ArrayList<Integer>();//丢包
    private final List<Integer> maxCircleTrashSlotList = new ArrayList<Integer>(); //最大流转次数;
    private final List<Integer> multiCodeTrashSlotList = new ArrayList<Integer>(); //多条码垃圾嘴;
    private final List<Integer> noInfoTrashSlotList = new ArrayList<Integer>(); //无流转信息;
    private final List<Integer> noPlanTrashSlotList = new ArrayList<Integer>(); //无流转计划;
    private final List<Integer> noReadTrashSlotList = new ArrayList<Integer>(); //无法识读
    private final List<Integer> overTimeTrashSlotList = new ArrayList<Integer>();//超时;
    private final List<Integer> unknownTrashSlotList = new ArrayList<Integer>();//不明错误;
    private final List<Integer> serverErrorTrashSlotList = new ArrayList<Integer>();//查询服务器错误;

	//Key: Integer.toString(slotID)
    private final ConcurrentHashMap<String, SlotInfo> slotInfoList = new ConcurrentHashMap<String, SlotInfo>();

    /**
     * One byte per slot at index slot id minus one. init sets every entry to 1, the value of
     * SLOT_SOFT_LOCK_FLAG, so each slot counts as soft-locked until setSlotSoftLockStatus writes
     * otherwise. The array is null before init.
     */
    private byte[] slotLockStatus;

    /**
     * Started by initTasks as the last step of init.
     */
    private final SlotStatusTask slotStatusTask = new SlotStatusTask();

	//Key: Integer.toString(slotID)
    private final ConcurrentHashMap<String, SlotInfo> trashSlotList = new ConcurrentHashMap<String, SlotInfo>();

    private SlotManager() {
    }

    /**
     * True only if registerTrashSlot stored this exact string. Matching is on the string, so "07"
     * does not find "7".
     */
    public Boolean checkSlotIsTrash(String slotId) {
        Boolean ret = false;
        if(trashSlotList.containsKey(slotId)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Fetches one trash type's slot ids from the database by trashSlotInfo.getTypeId(). On success
     * it replaces the matching typed list and registers the ids as trash. A failed command or a
     * null or empty result changes nothing, so on reload that type keeps its previous list. A type
     * id outside 1 to 10 matches no case, but its slots are still registered in the trash map.
     */
    public void doGetTrashSlots(TrashSlotInfo trashSlotInfo) {
        int trashType = trashSlotInfo.getTypeId();
        ICommand command = CommandCreator.getInstance()
                .createCommand("FetchTrashSlotsCmd", trashSlotInfo);
        // The fetched ids come back through trashSlotInfo and are read only when executeCmd
        // reports success.
        Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
        if(ret){
            List<Integer> configTrashSlots = trashSlotInfo.getTrashSlots();
            if(configTrashSlots != null && configTrashSlots.size() > 0){
                switch(trashType){
                    case TRASH_SLOT_1_NO_INFO:{
                        setNoInfoTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_2_NO_PLAN:{
                        setNoPlanTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_3_NO_READ:{
                        setNoReadTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_4_MULTI_BARCODE:{
                        setMultiCodeTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_5_MAX_CIRCLE:{
                        setMaxCircleTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_6_LOST_PACKET:{
                        setLostPackTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_7_OVER_TIME:{
                        setOverTimeTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_8_IBB_ERROR:{
                        setIBBErrorTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_9_UNKNOWN_ERROR:{
                        setUnknownErrorTrashSlots(configTrashSlots);
                        break;
                    }
                    case TRASH_SLOT_10_SERVER_ERROR:{
                        setServerErrorTrashSlots(configTrashSlots);
                        break;
                    }
                }
                //将垃圾嘴注册到垃圾嘴列表里面
                registerTrashSlot(configTrashSlots);
            }
        }
    }

    /**
     * Returns the live list. It stays empty until a fetch for type 10 returns slots.
     */
    public List<Integer> getServerErrorTrashSlots() {
        return serverErrorTrashSlotList;
    }

    public List<Integer> getUnknownErrorTrashSlots() {
        return unknownTrashSlotList;
    }

    public List<Integer> getInvalidCodeTrashSlots() {
        return invalidCodeTrashSlotList;
    }

    public List<Integer> getMultiCodeTrashSlots() {
        return multiCodeTrashSlotList;
    }

    public List<Integer> getNoInfoTrashSlots() {
        return noInfoTrashSlotList;
    }

    public List<Integer> getNoPlanTrashSlots() {
        return noPlanTrashSlotList;
    }

    public List<Integer> getNoReadTrashSlots(){
        return noReadTrashSlotList;
    }

    public List<Integer> getOverTimeTrashSlots(){
        return overTimeTrashSlotList;
    }

    /**
     * Lower-cases the key before lookup, while initSlotInfos stores raw getSlotId strings. For
     * numeric ids such as "12" the case change has no effect.
     */
    public SlotInfo getSlotInfo(String key){
        return this.slotInfoList.get(key.toLowerCase());
    }

    /**
     * Array of the records present at call time. The array is new, but its elements are the same
     * SlotInfo objects held in the map.
     */
    public SlotInfo[] getSlotInfoList(){
        return slotInfoList.values().toArray(new SlotInfo[0]);
    }

    /**
     * Returns the array itself, so later writes by setSlotSoftLockStatus show through. Returns
     * null before init.
     */
    public byte[] getSlotLockStatus(){
        return slotLockStatus;
    }

    /**
     * Order matters: slot records must be loaded before trash slots, because registerTrashSlot
     * drops ids it cannot find in slotInfoList. Any exception, for example from reading the slot
     * number, is logged and skips the remaining steps, so the status task may not start.
     */
    public void init(){
        try {
            // With a slot number of 100, the array covers slot ids 1 to 100 at indexes 0 to 99.
            int slotSize = SorterParams.getInstance().getSlotNumber();
            slotLockStatus = new byte[slotSize];
            for(int i=0; i<slotLockStatus.length; i++){
                slotLockStatus[i] = 1;
            }
            initSlotInfos();
            initTrashSlots();
            initTasks();
        } catch (Exception ex) {
            LogUtil.LogError(logger, "init slot info  error: "+ex);
        }
    }

    /**
     * Clears only the trash map. A typed list is replaced only when its own fetch returns slots. A
     * type whose fetch fails or comes back empty keeps its old ids in its list, but those ids are
     * not in the trash map again unless another type registers them.
     */
    public void initTrashSlots() {
        this.trashSlotList.clear();

        initNoInfoTrashSlot();
        initNoPlanTrashSlot();
        initNoReadTrashSlot();
        initMultiCodeTrashSlot();
        initMaxCircleTrashSlot();
        initLostPackTrashSlot();
        initOverTimeTrashSlot();
        initIBBTrashSlot();
        initUnknownErrorTrashSlot();
        initServerErrorTrashSlot();
    }

    public void postInitProcess(){

    }

    /**
     * Stores each id under its decimal string. An id already present is skipped, and an id with no
     * loaded slot record is dropped without logging. Example: [5, 5, 999] with slots 1 to 100
     * loaded registers only "5".
     */
    public void registerTrashSlot(List<Integer> configTrashSlots){
        for(Integer slotValue : configTrashSlots){
            String slotId = String.valueOf(slotValue);
            if(this.trashSlotList.containsKey(slotId)){
                continue;
            }
            SlotInfo slotInfo = this.slotInfoList.get(slotId);
            if(slotInfo != null){
                this.trashSlotList.put(slotId, slotInfo);
            }
        }
    }

    /**
     * Runs the same steps as initTrashSlots. It sends nothing to the PLC; that takes a separate
     * sendTshSlotsToPLC call.
     */
    public void reloadTshSlots(){
        initTrashSlots();
    }

    /**
     * Sends the ten typed lists one at a time in type order 1 to 10, each tagged with its type id.
     * Empty lists are passed on as well.
     */
    public void sendTshSlotsToPLC(){
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.noInfoTrashSlotList, TRASH_SLOT_1_NO_INFO);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.noPlanTrashSlotList, TRASH_SLOT_2_NO_PLAN);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.noReadTrashSlotList, TRASH_SLOT_3_NO_READ);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.multiCodeTrashSlotList, TRASH_SLOT_4_MULTI_BARCODE);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.maxCircleTrashSlotList, TRASH_SLOT_5_MAX_CIRCLE);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.lostPackTrashSlotList, TRASH_SLOT_6_LOST_PACKET);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.overTimeTrashSlotList, TRASH_SLOT_7_OVER_TIME);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.ibbErrorTrashSlotList, TRASH_SLOT_8_IBB_ERROR);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.unknownTrashSlotList, TRASH_SLOT_9_UNKNOWN_ERROR);
        SortProtocolCreator.getInstance()
                .doSendTshSlotsToPLC(this.serverErrorTrashSlotList, TRASH_SLOT_10_SERVER_ERROR);
    }

    /**
     * Each init...TrashSlot method builds a request holding only the type id and hands it to
     * doGetTrashSlots.
     */
    private void initNoInfoTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_1_NO_INFO);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initNoPlanTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_2_NO_PLAN);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initNoReadTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_3_NO_READ);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initMultiCodeTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_4_MULTI_BARCODE);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initMaxCircleTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_5_MAX_CIRCLE);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initLostPackTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_6_LOST_PACKET);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initOverTimeTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_7_OVER_TIME);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initIBBTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_8_IBB_ERROR);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initUnknownErrorTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_9_UNKNOWN_ERROR);
        doGetTrashSlots(trashSlotInfo);
    }

    private void initServerErrorTrashSlot(){
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(TRASH_SLOT_10_SERVER_ERROR);
        doGetTrashSlots(trashSlotInfo);
    }

    /**
     * Rebuilds the slot map from the database. If the command fails, the map stays empty and later
     * trash registration finds nothing.
     */
    private void initSlotInfos(){
        this.slotInfoList.clear();
        List<SlotInfo> slots = new LinkedList<SlotInfo>();
        ICommand command = CommandCreator.getInstance()
                .createCommand("FetchSlotInfoCmd", slots);
        Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
        if(ret){
            // Before storing each record under its slot id string, it gets a reset box info that
            // carries the slot's id and chute code.
            for(SlotInfo slotInfo : slots){
                slotInfo.resetBoxInfo();
                slotInfo.getBoxInfo().setSlotId(slotInfo.getSlotId());
                slotInfo.getBoxInfo().setChuteCode(slotInfo.getChuteCode());
                this.slotInfoList.put(slotInfo.getSlotId(), slotInfo);
            }
        }

        // Logs the map size even when loading failed, so a count of 0 in the debug log points to a
        // failed fetch.
        printSlotInfos();
    }

    private void printSlotInfos(){
        String info = "[SlotManager.initSlotInfos] Current slot number : ["
                + slotInfoList.size() + "]";
        LogUtil.LogDebug(logger, info);
    }

    private void initTasks(){
        this.slotStatusTask.start();
    }

    /**
     * All setters below follow one rule. Null or empty input leaves the list untouched; otherwise
     * the list contents are replaced, not merged.
     */
    private void setServerErrorTrashSlots(List<Integer> configTrashSlots) {
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        serverErrorTrashSlotList.clear();
        this.serverErrorTrashSlotList.addAll(configTrashSlots);
    }


    private void setUnknownErrorTrashSlots(List<Integer> configTrashSlots) {
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        unknownTrashSlotList.clear();
        this.unknownTrashSlotList.addAll(configTrashSlots);
    }

    private void setIBBErrorTrashSlots(List<Integer> configTrashSlots) {
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        ibbErrorTrashSlotList.clear();
        this.ibbErrorTrashSlotList.addAll(configTrashSlots);
    }

    private void setLostPackTrashSlots(List<Integer> configTrashSlots){
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        lostPackTrashSlotList.clear();
        this.lostPackTrashSlotList.addAll(configTrashSlots);
    }

    private void setMaxCircleTrashSlots(List<Integer> configTrashSlots){

        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        this.maxCircleTrashSlotList.clear();
        this.maxCircleTrashSlotList.addAll(configTrashSlots);
    }

    private void setMultiCodeTrashSlots(List<Integer> configTrashSlots){
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        this.multiCodeTrashSlotList.clear();
        this.multiCodeTrashSlotList.addAll(configTrashSlots);
    }

    private void setNoInfoTrashSlots(List<Integer> configTrashSlots){
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        this.noInfoTrashSlotList.clear();
        this.noInfoTrashSlotList.addAll(configTrashSlots);
    }

    private void setNoPlanTrashSlots(List<Integer> configTrashSlots){
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        this.noPlanTrashSlotList.clear();
        this.noPlanTrashSlotList.addAll(configTrashSlots);
    }

    private void setNoReadTrashSlots(List<Integer> configTrashSlots){
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        this.noReadTrashSlotList.clear();
        this.noReadTrashSlotList.addAll(configTrashSlots);
    }

    private void setOverTimeTrashSlots(List<Integer> configTrashSlots){
        if(configTrashSlots == null || configTrashSlots.size() == 0){
            return;
        }
        this.overTimeTrashSlotList.clear();
        this.overTimeTrashSlotList.addAll(configTrashSlots);
    }

    /**
     * Synchronizes on the slot record, so threads handling the same slot run one at a time while
     * different slots do not block each other. Only the first call sets allocBoxInfo to true.
     * Every call, first or repeat, marks the slot soft-unlocked (0) in slotLockStatus and sends an
     * unlock frame on the given channel.
     */
    public void doAllocBoxInfo(SlotInfo slotInfo, Channel channel){
        synchronized(slotInfo){
            if(slotInfo.getAllocBoxInfo()){
                slotInfo.setLockStatus(SortCommonDefines.SLOT_SOFT_UNLOCK_FLAG);
                setSlotSoftLockStatus(slotInfo);
                sendSlotSoftUnLockToPLC(slotInfo, channel);
                return ;
            }
            slotInfo.setAllocBoxInfo(true);
            slotInfo.setLockStatus(SortCommonDefines.SLOT_SOFT_UNLOCK_FLAG);
            setSlotSoftLockStatus(slotInfo);
            sendSlotSoftUnLockToPLC(slotInfo, channel);
        }
    }

    //Send Slot Soft UNLock Command to PLC
    public void sendSlotSoftUnLockToPLC(SlotInfo slotInfo, Channel channel) {
        // The slot id must parse as an int. A parse or send failure is caught, and the method
        // returns without logging.
        try {
            byte[] replyBuffer = SortProtocolCreator.getInstance()
                    .createSlotSoftUnLock(Integer.parseInt(slotInfo.getSlotId()));
            Channel tmpChannel = channel;
            FrameChannelManager.getInstance().commitResponse(tmpChannel, replyBuffer, false);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Writes the record's lock status, cast to a byte, into slotLockStatus. It does nothing before
     * init or when the index is past the end of the array. Example: slot "12" with status 0 sets
     * index 11 to 0; slot "150" with 100 slots is ignored. Parse errors are caught and logged.
     */
    public void setSlotSoftLockStatus(SlotInfo slotInfo){
        try {
            // slot ids start at 1, the status array at 0
            int slotIndex = Integer.parseInt(slotInfo.getSlotId()) - 1;
            int softLockStatus = slotInfo.getLockStatus();
            if (slotLockStatus == null || slotLockStatus.length <= slotIndex) {
                return;
            }
            slotLockStatus[slotIndex] = (byte) softLockStatus;
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Update Slot Soft Lock Status Error.");
        }
    }

    //Send slot soft Lock command to PLC
    public void sendSlotSoftLockToPLC(SlotInfo slotInfo, Channel channel) {
        // Follows the same path as the unlock sender, but builds the frame with
        // createSlotSoftLock. Failures are dropped without logging.
        try {
            byte[] replyBuffer = SortProtocolCreator.getInstance()
                    .createSlotSoftLock(Integer.parseInt(slotInfo.getSlotId()));
            Channel tmpChannel = channel;
            FrameChannelManager.getInstance().commitResponse(tmpChannel, replyBuffer, false);
        } catch (Exception ex) {
        }
    }

    /**
     * The caller's own record is never queued, only the copy. A failure while copying or queuing
     * is logged with the exception message, and nothing is queued.
     */
    public void offerSlotPackToRestore(SlotInfo slotInfo){
        try {
            //slotInfo要进行deep copy再进到restore queue, 不然后续slotInfo有可能发生改变
            SlotInfo newSlotInfo = new SlotInfo();
            newSlotInfo.cloneSlotInfo(slotInfo);
            ServerManager.getInstance().getDataRestoreTask().offerRestoreDataToQueue(newSlotInfo);
        } catch (Exception ex) {
            LogUtil.LogError(logger,
                    "offer slot info to restore: "+ex.getMessage());
        }
    }
}
