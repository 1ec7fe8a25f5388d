/*
 * Routes each incoming sorter message to a handler picked by the current business mode. init sets
 * the mode to the online mode string, then fills six maps, one per message kind, each keyed by
 * mode name. Each on...Message method looks up the handler registered for the current mode and
 * forwards the call; if none is registered, the message is silently dropped. Before init runs the
 * mode is null, so no lookup finds a handler and every message is dropped. The maps are written
 * only during init and only read afterwards.
 */
package com.brameto.server.components;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IPacketOffController;
import com.brameto.server.controllers.IPacketOnController;
import com.brameto.server.controllers.IPlatScannedController;
import com.brameto.server.controllers.ISlotPackController;
import com.brameto.server.controllers.ISlotUnlockController;
import com.brameto.server.controllers.ISortInfoController;
import com.brameto.server.controllers.impl.PacketOffController;
import com.brameto.server.controllers.impl.PacketOnController;
import com.brameto.server.controllers.impl.PlatScannedController;
import com.brameto.server.controllers.impl.SlotPackController;
import com.brameto.server.controllers.impl.SlotUnlockController;
import com.brameto.server.controllers.impl.SortInfoController;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * BusinessManager : 业务消息处理主逻辑
 *
 */
public class SortControllerManager implements IPacketOnController,IPacketOffController,IPlatScannedController,ISortInfoController {
    /**
     * 内部类
     */
    private static class SortBusinessManagerHolder {
        /**
         * The holder class is initialised by the JVM once, on the first getInstance call, so every
         * caller gets this same instance without explicit locking.
         */
        private static final SortControllerManager INSTANCE = new SortControllerManager();
    }

    private static final org.apache.log4j.Logger logger = Logger.getLogger(SortControllerManager.class);
    public static SortControllerManager getInstance() {
        return SortBusinessManagerHolder.INSTANCE;
    }
    //业务模式定义
    private final static String SORT_INFO_MODE_ONLINE = "Online-Sorter-Mode";
    /**
     * Assigned only in init, so every dispatch method keys off the online mode once init has run;
     * until then it is null.
     */
    private String currentSortInfoMode;
    public String getCurrentSortInfoMode() {
        return currentSortInfoMode;
    }
    //业务控制器实例
    private final HashMap<String, IPacketOffController> packetOffControllers = new HashMap<String, IPacketOffController>();
    private final HashMap<String, IPacketOnController> packetOnControllers = new HashMap<String, IPacketOnController>();
    private final HashMap<String, IPlatScannedController> platMESControllers = new HashMap<String, IPlatScannedController>();
    private final HashMap<String, ISlotPackController> slotPackControllers = new HashMap<String, ISlotPackController>();
    private final HashMap<String, ISlotUnlockController> slotUnlockControllers = new HashMap<String, ISlotUnlockController>();
    private final HashMap<String, ISortInfoController> sortInfoControllers = new HashMap<String, ISortInfoController>();
    /**
     * 构造函数
     */
    private SortControllerManager() {
    }
    /**
     * The mode is set before the maps are filled. If any registration throws, the catch only logs,
     * and the maps not yet filled stay empty, so their message kinds are dropped.
     */
    public void init() {
        try{
            this.currentSortInfoMode = SORT_INFO_MODE_ONLINE;
            initPacketOnControllers();
            initSortInfoControllers();
            initPlatMESControllers();
            initPacketOffControllers();
            initSlotPackControllers();
            initSlotUnlockControllers();
        }
        catch(Exception ex){
            LogUtil.LogError(logger, "[SortControllerManager] Init Sort Business Manager Error -- Exception : " + ex);
        }
    }
    @Override
    public void onPacketOffMessage(SortInfo sortInfo) {
        // A null result means no controller for this mode, and the message is ignored without
        // logging.
        IPacketOffController packetOffController = this.packetOffControllers.get(this.currentSortInfoMode);
        if(packetOffController != null){
            packetOffController.onPacketOffMessage(sortInfo);
        }
    }
    @Override
    public void onPacketOnMessage(PacketOnInfo packetOnInfo,Channel channel) {
        IPacketOnController packetOnController = this.packetOnControllers.get(this.currentSortInfoMode);
        if(packetOnController != null){
            packetOnController.onPacketOnMessage(packetOnInfo,channel);
        }
    }
    @Override
    public void onPlatScannedMessage(SortInfo sortInfo) {
        IPlatScannedController platMESController = this.platMESControllers.get(this.currentSortInfoMode);
        if(platMESController != null){
            platMESController.onPlatScannedMessage(sortInfo);
        }
    }
    public void onSlotPackMessage(SlotInfo slotInfo,Channel channel) {
        ISlotPackController slotPackController = this.slotPackControllers.get(this.currentSortInfoMode);
        if(slotPackController != null){
            slotPackController.onSlotPackMessage(slotInfo,channel);
        }
    }
    /**
     * Same dispatch as the others, and likewise not part of any implemented interface.
     */
    public void onSlotUnlockMessage(SlotInfo slotInfo,Channel channel) {
        ISlotUnlockController slotUnlockController = this.slotUnlockControllers.get(this.currentSortInfoMode);
        if(slotUnlockController != null){
            slotUnlockController.onSlotUnlockMessage(slotInfo,channel);
        }
    }
    @Override
    public void onSortInfoMessage(SortInfo sortInfo){
        ISortInfoController sortInfoController = this.sortInfoControllers.get(this.currentSortInfoMode);
        if(sortInfoController != null){
            sortInfoController.onSortInfoMessage(sortInfo);
        }
    }
    /**
     * Does nothing: the mode and the registered controllers stay in place after shutdown.
     */
    public void shutdown() {
    }
    /**
     * 初始化
     */
    private void initPacketOffControllers(){
        // Each init method registers a single controller under the online mode key; a new mode
        // needs a put in every map plus a way to assign currentSortInfoMode, which only init does.
        this.packetOffControllers.put(SORT_INFO_MODE_ONLINE, new PacketOffController());
    }
    private void initPacketOnControllers(){
        this.packetOnControllers.put(SORT_INFO_MODE_ONLINE, new PacketOnController());
    }
    private void initPlatMESControllers(){
        this.platMESControllers.put(SORT_INFO_MODE_ONLINE, new PlatScannedController());
    }
    private void initSlotPackControllers(){
        this.slotPackControllers.put(SORT_INFO_MODE_ONLINE, new SlotPackController());
    }
    private void initSlotUnlockControllers(){
        this.slotUnlockControllers.put(SORT_INFO_MODE_ONLINE, new SlotUnlockController());
    }
    private void initSortInfoControllers(){
        this.sortInfoControllers.put(SORT_INFO_MODE_ONLINE, new SortInfoController());
    }
}
