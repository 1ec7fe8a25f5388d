/*
 * Routes sorting-line callback messages to a controller picked by the current mode string. The
 * messages cover packets going on and off, scans, slot events, machine start and stop, data
 * completion and barcode queries. The singleton implements every controller interface itself: a
 * caller hands it a message, it looks up the controller stored under currentSortInfoMode in the
 * map for that message kind, and forwards the message. init must run first, because it sets the
 * mode to the Luolai constant and registers one Luolai controller per map; before that the mode is
 * null and every lookup returns null. Some handlers also stamp the mode onto the message first,
 * and some run repair and client-send steps after the controller returns.
 */
package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IBarcodeQueryController;
import com.brameto.server.controllers.IComplementController;
import com.brameto.server.controllers.IMachineCloseController;
import com.brameto.server.controllers.IMachineStartController;
import com.brameto.server.controllers.IPacketOffController;
import com.brameto.server.controllers.IPacketOnController;
import com.brameto.server.controllers.IScannedController;
import com.brameto.server.controllers.ISlotBindController;
import com.brameto.server.controllers.ISlotCloseController;
import com.brameto.server.controllers.ISlotFullController;
import com.brameto.server.controllers.ISlotNormalController;
import com.brameto.server.controllers.ISlotOpenController;
import com.brameto.server.controllers.ISlotPackController;
import com.brameto.server.controllers.ISlotUnlockController;
import com.brameto.server.controllers.luolai.LuolaiComplementController;
import com.brameto.server.controllers.luolai.LuolaiMachineCloseController;
import com.brameto.server.controllers.luolai.LuolaiMachineStartController;
import com.brameto.server.controllers.luolai.LuolaiPacketOffController;
import com.brameto.server.controllers.luolai.LuolaiPacketOnController;
import com.brameto.server.controllers.luolai.LuolaiScannedController;
import com.brameto.server.controllers.luolai.LuolaiSlotCloseController;
import com.brameto.server.controllers.luolai.LuolaiSlotFullController;
import com.brameto.server.controllers.luolai.LuolaiSlotNormalController;
import com.brameto.server.controllers.luolai.LuolaiSlotOpenController;
import com.brameto.server.controllers.luolai.LuolaiSlotPackController;
import com.brameto.server.controllers.luolai.LuolaiSlotUnlockController;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 分拣业务管理器
 *
 */
public class SortControllerManager implements IPacketOnController, IPacketOffController, IScannedController,
                                              ISlotPackController, ISlotUnlockController, ISlotBindController,
                                              IComplementController, IMachineCloseController, IMachineStartController,
                                              IBarcodeQueryController, ISlotFullController, ISlotNormalController,
                                              ISlotOpenController, ISlotCloseController {
    private SortControllerManager sortControllerManager;

    /**
     * 单例持有类
     */
    private static class SortBusinessManagerHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the instance is built
         * lazily, and JVM class initialisation guarantees it is created exactly once even when
         * several threads call getInstance together.
         */
        private final static SortControllerManager INSTANCE = new SortControllerManager();
    }

    /**
     * Mode strings that key every controller map. The init methods here register under
     * SORT_INFO_MODE_LUOLAI alone, so switching the mode to any other of these makes each lookup
     * in this class return null.
     */
    public final static String SORT_INFO_MODE_BEST   = "Best";
    public final static String SORT_INFO_MODE_STO    = "STO";
    public final static String SORT_INFO_MODE_YUNDA  = "Yunda";
    
    public final static String SORT_INFO_MODE_LUOLAI  = "Luolai";
 

    /**
     * 日志
     */
    private final static Logger logger = Logger.getLogger(SortControllerManager.class);

    /**
     * 获取单例对象实例.
     *
     * @return SortControllerManager
     */
    public static SortControllerManager getInstance() {
        // Every caller shares this one instance, so the mode, the sort type and all controller
        // maps are process-wide state.
        return SortBusinessManagerHolder.INSTANCE;
    }

    /**
     * 数据补全回调消息处理器列表
     */
    private final HashMap< String, IComplementController> complementControllers = new HashMap< String, IComplementController>();
    
    /**
     * 当前分拣日志的模式（不同公司定义的分拣日志对象会有不同）
     */
    private volatile String currentSortInfoMode;
    
    /**
     * 当前分拣处理的货物属于的分类
     */
    private volatile String currentSortType;

    /**
     * 机器关闭回调消息处理器列表
     */
    private final HashMap< String, IMachineCloseController> machineCloseControllers =
        new HashMap< String, IMachineCloseController>();

    /**
     * 机器启动回调消息处理器列表
     */
    private final HashMap< String, IMachineStartController> machineStartControllers =
        new HashMap< String, IMachineStartController>();

    /**
     * 下包回调消息处理器列表
     */
    private final HashMap< String, IPacketOffController> packetOffControllers =
        new HashMap< String, IPacketOffController>();

    /**
     * 上包回调消息处理器列表
     */
    private final HashMap< String, IPacketOnController> packetOnControllers =
        new HashMap< String, IPacketOnController>();
    
    /**
     * 满格回调消息处理器列表
     */
    private final HashMap< String, ISlotFullController> slotFullControllers =
        new HashMap< String, ISlotFullController>();
    
    /**
     * 非满格回调消息处理器列表
     */
    private final HashMap< String, ISlotNormalController> slotNormalControllers =
        new HashMap< String, ISlotNormalController>();

    /**
     * 扫描处理回调消息处理器列表
     */
    private final HashMap< String, IScannedController> scannedControllers =
        new HashMap< String, IScannedController>();

    /**
     * 格口号绑定回调消息处理器列表
     */
    private final HashMap< String, ISlotBindController> slotBindControllers =
        new HashMap< String, ISlotBindController>();

    /**
     * 格口打包回调消息处理器列表
     */
    private final HashMap< String, ISlotPackController> slotPackControllers =
        new HashMap< String, ISlotPackController>();

    /**
     * 格口解锁回调消息处理器列表
     */
    private final HashMap< String, ISlotUnlockController> slotUnlockControllers =
        new HashMap< String, ISlotUnlockController>();
    
    /**
     * 格口关闭回调消息处理器列表
     */
    private final HashMap< String, ISlotCloseController> slotClsoeControllers =
        new HashMap< String, ISlotCloseController>();
    
    /**
     * 格口打开回调消息处理器列表
     */
    private final HashMap< String, ISlotOpenController> slotOpenControllers =
        new HashMap< String, ISlotOpenController>();
    
    /**
     * 商品单查询处理控制器器列表
     */
    private final HashMap< String, IBarcodeQueryController> barcodeQueryControllers =
        new HashMap< String, IBarcodeQueryController>();

    /**
     * Private so the holder is the only way to get an instance; the controller maps start empty
     * and stay so until init fills them.
     */
    private SortControllerManager() {}

    /**
     * 获取当前分拣日志模式（该模式可以用来标识不同分拣日志风格）
     */
    public String getCurrentSortInfoMode() {
        return currentSortInfoMode;
    }

    /**
     * 初始化
     */
    public void init() {
        // An exception from any controller constructor ends registration at that point. Maps
        // filled by earlier calls keep their controllers, later maps stay empty, and the failure
        // is only logged, so the caller of init never sees it.
        try {
            // Set before registration because every init method below stores under
            // SORT_INFO_MODE_LUOLAI, and dispatch looks controllers up by this field; the two must
            // name the same key for any message to reach a controller.
            currentSortInfoMode = SORT_INFO_MODE_LUOLAI;
            
            // 初始化加载各控制器
            initPacketOnControllers();
            initScannedControllers();
            initPacketOffControllers();
            initSlotPackControllers();
            initSlotUnlockControllers();
            initComplementControllers();
            initMachineStartControllers();
            initMachineCloseControllers();
            initSlotFullControllers();
            initSlotNormalControllers();
            initSlotOpenControllers();
            initSlotCloseControllers();
            
        } catch (Exception ex) {
            // The exception's toString goes into the log text, so the entry shows both the
            // exception class and its message.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(SortControllerManager.logger),
                                                             "Init Sort Business Manager Error -- Exception : " + ex,
                                                             2));
        }
    }

    /**
     * 商品单补全回调消息处理
     *
     * @param   sortInfo  商品单对象
     */
    @Override
    public void onComplementMessage(SortInfo sortInfo) {
        // Stamps the current mode onto the order before the controller runs, so the controller and
        // the later steps see which mode handled it. A null sortInfo throws NullPointerException
        // here, before any lookup.
        sortInfo.setSortInfoMode(currentSortInfoMode);

        // 获取当前商品单的实现方案控制器
        IComplementController controller = complementControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            // A mode with no registered controller skips only this call; the restore and send
            // steps below still run on the stamped order.
            controller.onComplementMessage(sortInfo);
        }

        // 根据各公司具体处理需要对数据进行修复
        restoreComplementionInfo(sortInfo);

        // 根据各公司具体数据传输需要将数据收集并发送回客户端
        sendComplementionToClient(sortInfo);
    }

    /**
     * 机器停止回调消息处理
     *
     * @param   machineInfo  机器信息对象
     *
     * @see     IMachineCloseController#onMachineCloseMessage(MachineInfo)
     */
    @Override
    public void onMachineCloseMessage(MachineInfo machineInfo) {
        // 获取当前商品单的实现方案控制器
        IMachineCloseController controller = machineCloseControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            // Machine messages are not stamped with the mode and have no follow-up steps, so
            // forwarding is the only work; with no controller for the mode the message is dropped
            // silently.
            controller.onMachineCloseMessage(machineInfo);
        }
    }

    /**
     * 机器启动回调消息处理
     *
     * @param   machineInfo  机器信息对象
     *
     * @see     IMachineStartController#onMachineStartMessage(MachineInfo)
     */
    @Override
    public void onMachineStartMessage(MachineInfo machineInfo) {
        // 获取当前商品单的实现方案控制器
        IMachineStartController controller = machineStartControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            // As with machine close, a miss in the lookup means nothing at all happens for this
            // message.
            controller.onMachineStartMessage(machineInfo);
        }
    }

    /**
     * 商品单下包回调消息处理
     *
     * @param   sortInfo  商品单对象
     *
     * @see     IPacketOffController#onPacketOffMessage(SortInfo)
     */
    @Override
    public void onPacketOffMessage(SortInfo sortInfo) {
        // Worked case: after setCurrentSortInfoMode("STO") the order is stamped "STO", the lookup
        // below returns null, and the order still goes through restorePacketOffInfo and then
        // sortInfo.sendPacketOffToClient, so the client is told even though no controller handled
        // it.
        sortInfo.setSortInfoMode(currentSortInfoMode);

        // 获取当前商品单的实现方案控制器
        IPacketOffController controller = packetOffControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            controller.onPacketOffMessage(sortInfo);
        }

        // 根据各公司具体处理需要对数据进行修复
        restorePacketOffInfo(sortInfo);

        // 根据各公司具体数据传输需要将数据收集并发送回客户端
        sendPacketOffToClient(sortInfo);
    }

    /**
     * 商品单上包回调消息处理
     *
     * @param   sortInfo  商品单对象
     *
     * @see     IPacketOnController#onPacketOnMessage(SortInfo)
     */
    @Override
    public void onPacketOnMessage(SortInfo sortInfo) {
        // Same stamp, dispatch, restore and send order as packet off, so a controller that changes
        // the order already sees the stamped mode.
        sortInfo.setSortInfoMode(currentSortInfoMode);

        // 获取当前商品单的实现方案控制器
        IPacketOnController controller = packetOnControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            controller.onPacketOnMessage(sortInfo);
        }

        // 根据各公司具体处理需要对数据进行修复
        restorePacketOnInfo(sortInfo);

        // 根据各公司具体数据传输需要将数据收集并发送回客户端
        sendPacketOnToClient(sortInfo);
    }

    /**
     * 商品单扫描回调消息处理
     *
     * @param   sortInfo  商品单对象
     *
     * @see     IScannedController#onScannedMessage(SortInfo)
     */
    @Override
    public void onScannedMessage(SortInfo sortInfo) {
        // 获取当前商品单的实现方案控制器
        IScannedController controller = scannedControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            // Unlike packet on and off, a scanned order is neither stamped with the mode nor
            // passed to restore or send steps; the controller alone handles it.
            controller.onScannedMessage(sortInfo);
        }
    }

    /**
     * 格口数据绑定回调消息处理
     *
     * @param   slotInfo  格口信息对象
     *
     * @see     ISlotBindController#onSlotBindMessage(SlotInfo)
     */
    @Override
    public void onSlotBindMessage(SlotInfo slotInfo) {
        // 获取当前数据绑定的实现方案控制器
        ISlotBindController controller = slotBindControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            // Slot bind runs the restore and send steps after its controller, but, unlike slot
            // unlock, does not stamp the mode onto slotInfo first.
            controller.onSlotBindMessage(slotInfo);
        }

        // 根据各公司具体处理需要对数据进行修复
        restoreSlotBindInfo(slotInfo);

        // 根据各公司具体数据传输需要将数据收集并发送回客户端
        sendSlotBindInfoToClient(slotInfo);
    }

    /**
     * 格口打包回调消息处理
     *
     * @param   slotInfo  格口信息对象
     *
     * @see     ISlotPackController#onSlotPackMessage(SlotInfo)
     */
    @Override
    public void onSlotPackMessage(SlotInfo slotInfo) {
        // 获取当前数据绑定的实现方案控制器
        ISlotPackController controller = slotPackControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            // Same shape as slot bind: no mode stamp, then controller, restore and send, in that
            // order.
            controller.onSlotPackMessage(slotInfo);
        }

        // 根据各公司具体处理需要对数据进行修复
        restoreSlotPackInfo(slotInfo);

        // 根据各公司具体数据传输需要将数据收集并发送回客户端
        sendSlotPackInfoToClient(slotInfo);
    }

    /**
     * 格口解锁回调消息处理
     *
     * @param   slotInfo  格口信息对象
     *
     * @see     ISlotUnlockController#onSlotUnlockMessage(SlotInfo)
     */
    @Override
    public void onSlotUnlockMessage(SlotInfo slotInfo) {
        // Of the slot handlers, only unlock stamps the mode onto the slot info before its
        // controller, restore and send steps run.
        slotInfo.setSortInfoMode(currentSortInfoMode);

        // 获取当前数据绑定的实现方案控制器
        ISlotUnlockController controller = slotUnlockControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            controller.onSlotUnlockMessage(slotInfo);
        }

        // 根据各公司具体处理需要对数据进行修复
        restoreSlotUnlockInfo(slotInfo);

        // 根据各公司具体数据传输需要将数据收集并发送回客户端
        sendSlotUnlockInfoToClient(slotInfo);
    }

    /**
     * 设置当前分拣日志模式
     */
    public void setCurrentSortInfoMode(String currentSortInfoMode) {
        // The field is volatile, so a mode set here is seen by the next message dispatched on any
        // thread. It changes only the key the lookups use and registers no controllers for a new
        // mode.
        this.currentSortInfoMode = currentSortInfoMode;
    }

    /**
     * 关闭
     */
    public void shutdown() {}

    /**
     * 加载数据补全处理器
     */
    private void initComplementControllers() {
        // Each init method builds one controller and maps it under the Luolai key. A second init
        // call replaces the earlier controller with a new instance, since HashMap.put overwrites
        // an existing key.
        IComplementController controller = new LuolaiComplementController();
        complementControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 加载机器关闭处理器
     */
    private void initMachineCloseControllers() {
        IMachineCloseController controller = new LuolaiMachineCloseController();
        machineCloseControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 加载机器启动处理器
     */
    private void initMachineStartControllers() {
        IMachineStartController controller = new LuolaiMachineStartController();
        machineStartControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 加载下包处理器
     */
    private void initPacketOffControllers() {
        IPacketOffController controller = new LuolaiPacketOffController();
        packetOffControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 加载上包处理器
     */
    private void initPacketOnControllers() {
        IPacketOnController controller = new LuolaiPacketOnController();
        packetOnControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 加载扫描数据处理器
     */
    private void initScannedControllers() {
        IScannedController controller = new LuolaiScannedController();
        scannedControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 加载格口打包处理器
     */
    private void initSlotPackControllers() {
        ISlotPackController controller = new LuolaiSlotPackController();
        slotPackControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 加载格口解锁处理器
     */
    private void initSlotUnlockControllers() {
        ISlotUnlockController controller = new LuolaiSlotUnlockController();
        slotUnlockControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }
    
    /**
     * 加载格口满格处理器
     */
    private void initSlotFullControllers() {
        ISlotFullController controller = new LuolaiSlotFullController();
        slotFullControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }
    
    /**
     * 加载格口非满格处理器
     */
    private void initSlotNormalControllers() {
        ISlotNormalController controller = new LuolaiSlotNormalController();
        slotNormalControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }
    
    /**
     * 加载格口开启处理器
     */
    private void initSlotOpenControllers() {
        ISlotOpenController controller = new LuolaiSlotOpenController();
        slotOpenControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }
    
    /**
     * 加载格口关闭处理器
     */
    private void initSlotCloseControllers() {
        ISlotCloseController controller = new LuolaiSlotCloseController();
        // Stored in slotClsoeControllers, the same map onSlotCloseMessage reads; registration and
        // lookup must keep using that one field.
        slotClsoeControllers.put(SORT_INFO_MODE_LUOLAI, controller);
    }

    /**
     * 进行商品单补全相关处理
     *
     * @param   sortInfo  商品单
     */
    private void restoreComplementionInfo(SortInfo sortInfo) {}

    /**
     * 进行商品单下包相关处理
     *
     * @param   sortInfo  商品单
     */
    private void restorePacketOffInfo(SortInfo sortInfo) {}

    /**
     * 进行商品单上包相关处理
     *
     * @param   toDefineSortInfo  商品单
     */
    private void restorePacketOnInfo(SortInfo toDefineSortInfo) {}

    /**
     * 进行扫描商品单相关处理
     *
     * @param   sortInfo  商品单
     */
    private void restoreScannedInfo(SortInfo sortInfo) {}

    /**
     * 进行格口绑定相关处理
     *
     * @param   slotInfo  格口信息
     */
    private void restoreSlotBindInfo(SlotInfo slotInfo) {}

    /**
     * 进行格口打包相关处理
     *
     * @param   slotInfo  格口信息
     */
    private void restoreSlotPackInfo(SlotInfo slotInfo) {}

    /**
     * 进行格口解锁相关处理
     *
     * @param   slotInfo  格口信息
     */
    private void restoreSlotUnlockInfo(SlotInfo slotInfo) {}

    /**
     * 将补全信息推送给客户端
     *
     * @param   sortInfo  商品单
     */
    private void sendComplementionToClient(SortInfo sortInfo) {}

    /**
     * 将下包信息推送给客户端
     *
     * @param   sortInfo  商品单
     */
    private void sendPacketOffToClient(SortInfo sortInfo) {
        // Hands delivery to SortInfo itself. It runs after the controller and the restore step, so
        // the client receives the order as those two left it.
        sortInfo.sendPacketOffToClient();
    }

    /**
     * 将上包信息推送给客户端
     *
     * @param   sortInfo  商品单
     */
    private void sendPacketOnToClient(SortInfo sortInfo) {}

    /**
     * 将扫描信息推送给客户端
     *
     * @param   sortInfo  商品单
     */
    private void sendScannedInfoToClient(SortInfo sortInfo) {}

    /**
     * 将格口绑定信息推送给客户端
     *
     * @param   slotInfo  格口信息
     */
    private void sendSlotBindInfoToClient(SlotInfo slotInfo) {}

    /**
     * 将格口打包信息推送给客户端
     *
     * @param   slotInfo  格口信息
     */
    private void sendSlotPackInfoToClient(SlotInfo slotInfo) {}

    /**
     * 将格口解锁信息推送给客户端
     *
     * @param   slotInfo  格口信息
     */
    private void sendSlotUnlockInfoToClient(SlotInfo slotInfo) {}

    /**
     * 综合商品单查询处理消息
     *
     * @param   sortInfo  商品单
     */
	@Override
	public void onBarcodeQueryMessage(SortInfo sortInfo) {
		// 获取当前分拣线对应的查询处理器
		IBarcodeQueryController controller = barcodeQueryControllers.get(currentSortInfoMode);
		
		// A null lookup result skips the query without any return value or log entry, so a mode
		// without a query controller answers no barcode queries.
		if (null != controller) {
			controller.onBarcodeQueryMessage(sortInfo);
		}
	}

    /**
     * 格口非满格处理消息
     *
     * @param   slotInfo  格口信息
     */
	@Override
	public void onSlotNormalMessage(SlotInfo slotInfo) {
        // 获取当前格口的实现方案控制器
        ISlotNormalController controller = slotNormalControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            // Slot normal and slot full messages are forwarded only; neither stamps the mode nor
            // runs restore or send steps.
            controller.onSlotNormalMessage(slotInfo);
        }
	}

    /**
     * 格口满格处理消息
     *
     * @param   slotInfo  格口信息
     */
	@Override
	public void onSlotFullMessage(SlotInfo slotInfo) {
        // 获取当前格口的实现方案控制器
        ISlotFullController controller = slotFullControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            controller.onSlotFullMessage(slotInfo);
        }
	}

	/**
	 * Slot open is forwarded to the controller registered for the current mode and dropped
	 * silently when none is registered.
	 */
	@Override
	public void onSlotOpenMessage(SlotInfo slotInfo) {
        // 获取当前格口的实现方案控制器
        ISlotOpenController controller = slotOpenControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            controller.onSlotOpenMessage(slotInfo);
        }
	}

	/**
	 * The current mode at call time picks the controller, so a mode switched between an open and a
	 * close message may send the two to different controllers.
	 */
	@Override
	public void onSlotCloseMessage(SlotInfo slotInfo) {
        // 获取当前格口的实现方案控制器
        ISlotCloseController controller = slotClsoeControllers.get(currentSortInfoMode);

        // 调用控制器处理
        if (controller != null) {
            controller.onSlotCloseMessage(slotInfo);
        }		
	}

	/**
	 * The sort type is a plain volatile holder: no dispatch method here reads it, so it only
	 * carries a value between callers of these two accessors.
	 */
	public String getCurrentSortType() {
		return currentSortType;
	}

	public void setCurrentSortType(String currentSortType) {
		this.currentSortType = currentSortType;
	}

 
 
}
