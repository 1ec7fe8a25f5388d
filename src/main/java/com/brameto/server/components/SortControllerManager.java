/*
 * Routes each kind of sorter message to a handler picked by the current sort-info mode string. One
 * shared instance keeps a map per message kind from mode to controller. Each on...Message method
 * looks up the controller for currentSortInfoMode and forwards the message to it, and drops the
 * message without a trace when that map holds nothing for the mode. init() sets the mode to the
 * online mode and registers one controller in each of eight maps, so it has to run before messages
 * arrive or those dispatches find nothing. Scanned and slot-bind messages are stamped with the
 * current mode before the lookup.
 */
package com.brameto.server.components;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.EmergencyStopInfo;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IBarcodeQueryController;
import com.brameto.server.controllers.IComplementController;
import com.brameto.server.controllers.IScannedController;
import com.brameto.server.controllers.ISlotBindController;
import com.brameto.server.controllers.ISlotCloseController;
import com.brameto.server.controllers.ISlotOpenController;
import com.brameto.server.controllers.IEmergencyStopController;
import com.brameto.server.controllers.IPacketOffController;
import com.brameto.server.controllers.IPacketOnController;
import com.brameto.server.controllers.IPlatScannedController;
import com.brameto.server.controllers.ISlotPackController;
import com.brameto.server.controllers.ISlotUnlockController;
import com.brameto.server.controllers.ISortInfoController;
import com.brameto.server.controllers.impl.DepponComplementController;
import com.brameto.server.controllers.impl.DepponEmergencyStopController;
import com.brameto.server.controllers.impl.DepponPacketOffController;
import com.brameto.server.controllers.impl.DepponPacketOnController;
import com.brameto.server.controllers.impl.DepponPlatScannedController;
import com.brameto.server.controllers.impl.DepponSlotPackController;
import com.brameto.server.controllers.impl.DepponSlotUnlockController;
import com.brameto.server.controllers.impl.DepponSortInfoController;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 分拣业务处理-管理器
 *
 */
public class SortControllerManager implements
											IPacketOnController,
											IPacketOffController,
											IPlatScannedController,
											ISlotPackController,
											ISlotUnlockController,
											IComplementController,
											ISortInfoController ,
											IEmergencyStopController  {
	/*-------------------------------------------------------
	* 静态函数
	-------------------------------------------------------*/

	/**
	 * SortBusinessManager唯一实例初始化持有者
	 */
	private static class SortBusinessManagerHolder {
		/**
		 * The JVM loads this holder class only when getInstance() first touches it, and class
		 * initialization builds the instance exactly once, even if several threads make that first
		 * call together.
		 */
		private static final SortControllerManager INSTANCE = new SortControllerManager();
	}
	/**
	 * 取得唯一实例  
	 * @return
	 */
	public static SortControllerManager getInstance() {
		return SortBusinessManagerHolder.INSTANCE;
	}
	/*-------------------------------------------------------
	* 常量
	-------------------------------------------------------*/	

	private static final Logger logger = Logger.getLogger(SortControllerManager.class);
	// 分拣信息模式
	private final static String SORT_INFO_MODE_ONLINE = "Online-Sorter-Mode";
	
	/*-------------------------------------------------------
	* 成员变量
	-------------------------------------------------------*/
	// 未扫到条码信息控制器列表
	private final HashMap<String, IComplementController> complementControllers = new HashMap<String, IComplementController>();
	// 当前分拣信息模式
	private String currentSortInfoMode;
	// 用包控制器列表
	private final HashMap<String, IPacketOffController> packetOffControllers = new HashMap<String, IPacketOffController>();
	// 装包控制器列表
	private final HashMap<String, IPacketOnController> packetOnControllers = new HashMap<String, IPacketOnController>();
	// 平台扫描控制器列表
	private final HashMap<String, IPlatScannedController> platMESControllers = new HashMap<String, IPlatScannedController>();
	// 锁格满包控制器列表
	private final HashMap<String, ISlotPackController> slotPackControllers = new HashMap<String, ISlotPackController>();
	// 格口解锁控制器列表
	private final HashMap<String, ISlotUnlockController> slotUnlockControllers = new HashMap<String, ISlotUnlockController>();
	// 分拣信息控制器列表
	private final HashMap<String, ISortInfoController> sortInfoControllers = new HashMap<String, ISortInfoController>();
	// 紧急停车控制器列表
	private final HashMap<String, IEmergencyStopController> emergencyStopControllers = new HashMap<String, IEmergencyStopController>();
	// STO (008): current sort type and the scanned, slot bind and barcode query controllers
	private volatile String currentSortType;
	private final HashMap<String, IScannedController> scannedControllers = new HashMap<String, IScannedController>();
	private final HashMap<String, ISlotBindController> slotBindControllers = new HashMap<String, ISlotBindController>();
	private final HashMap<String, IBarcodeQueryController> barcodeQueryControllers = new HashMap<String, IBarcodeQueryController>();
	// Luolai (003): slot close and slot open controllers
	private final HashMap<String, ISlotCloseController> slotClsoeControllers = new HashMap<String, ISlotCloseController>();
	private final HashMap<String, ISlotOpenController> slotOpenControllers = new HashMap<String, ISlotOpenController>();
	/*-------------------------------------------------------
	* 成员函数
	-------------------------------------------------------*/

	/**
	 * 构造函数
	 */
	private SortControllerManager() {
		
	}
	
	/**
	 * 取得当前分拣信息模式
	 * @return
	 */
	public String getCurrentSortInfoMode() {
		return currentSortInfoMode;
	}

	/**
	 * Changes which controller set every later dispatch uses. For a mode with no registered
	 * controllers, null included, HashMap.get returns null and every message is then dropped
	 * without a log line.
	 */
	public void setCurrentSortInfoMode(String currentSortInfoMode) {
		this.currentSortInfoMode = currentSortInfoMode;
	}

	/**
	 * Only stored and returned here; all dispatch in this class keys on currentSortInfoMode, not
	 * on this value.
	 */
	public String getCurrentSortType() {
		return currentSortType;
	}

	public void setCurrentSortType(String currentSortType) {
		this.currentSortType = currentSortType;
	}

	// 处理扫描信息
	public void onScannedMessage(SortInfo sortInfo) {
		// The mode is written onto the message even when no controller is found, overwriting
		// whatever mode it carried, so the controller sees the mode that selected it.
		sortInfo.setSortInfoMode(currentSortInfoMode);
		IScannedController controller = scannedControllers.get(currentSortInfoMode);
		if (controller != null) {
			// The controller runs on the caller's thread with no queuing or exception handling
			// added here, so anything it throws reaches the caller.
			controller.onScannedMessage(sortInfo);
		}
	}

	// 处理格口绑定信息
	public void onSlotBindMessage(SlotInfo slotInfo) {
		slotInfo.setSortInfoMode(currentSortInfoMode);
		ISlotBindController controller = slotBindControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotBindMessage(slotInfo);
		}
	}

	// 处理条码查询信息
	public void onBarcodeQueryMessage(SortInfo sortInfo) {
		// Unlike the scanned and slot-bind paths, the query message is forwarded without having
		// the mode stamped on it.
		IBarcodeQueryController controller = barcodeQueryControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onBarcodeQueryMessage(sortInfo);
		}
	}

	/**
	 * The class does not implement ISlotOpenController or ISlotCloseController, so this method and
	 * onSlotCloseMessage are reached only through the concrete type, not through an interface
	 * reference.
	 */
	public void onSlotOpenMessage(SlotInfo slotInfo) {
		// 获取当前格口的实现方案控制器
		ISlotOpenController controller = slotOpenControllers.get(currentSortInfoMode);

		// 调用控制器处理
		if (controller != null) {
			controller.onSlotOpenMessage(slotInfo);
		}
	}

	public void onSlotCloseMessage(SlotInfo slotInfo) {
		// 获取当前格口的实现方案控制器
		ISlotCloseController controller = slotClsoeControllers.get(currentSortInfoMode);

		// 调用控制器处理
		if (controller != null) {
			controller.onSlotCloseMessage(slotInfo);
		}
	}

	/**
	 * 初始化服务
	 */
	public void init() {
		// The mode is set before any registration. If a later step throws, the mode is already
		// online but the maps after the failing step stay empty and their messages are dropped.
		// Calling init again replaces each registered controller with a fresh instance, since put
		// overwrites the existing key.
		try {
			// 当前sortInfo内存方式
			currentSortInfoMode = SORT_INFO_MODE_ONLINE;
			// 装包信息控制器初始化
			initPacketOnControllers();
			// 分拣信息控制器初始化
			initSortInfoControllers();
			// 平台扫描控制器初始化
			initPlatMESControllers();
			// 用包信息控制器初始化
			initPacketOffControllers();
			// 锁格满包控制器初始化
			initSlotPackControllers();
			// 格口解锁控制器初始化
			initSlotUnlockControllers();
			// 未扫到条码信息控制器初始化 
			initComplementControllers();
			// 紧急停车控制器初始化
			initEmergencyStopControllers();
		} catch (Exception ex) {
			// The failure is only logged and init returns normally, so callers cannot tell that
			// some maps were left unfilled.
			LogUtil.LogError(logger,"Init Sort Business Manager Error -- Exception : " + ex);
		}
	}
	// 处理不完整信息
	@Override
	public void onComplementMessage(SortInfo sortInfo) {
		// 选出适合的处理
		IComplementController controller = complementControllers.get(currentSortInfoMode);
		// After init, with the mode at "Online-Sorter-Mode", this lookup returns the controller
		// put in by initComplementControllers. Any other mode set through setCurrentSortInfoMode
		// returns null and the message goes nowhere.
		if (controller != null) {
			controller.onComplementMessage(sortInfo);
		}
	}
	
	// 处理用包信息
	@Override
	public void onPacketOffMessage(SortInfo sortInfo) {
		// 选出适合的处理
		IPacketOffController controller = packetOffControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onPacketOffMessage(sortInfo);
		}
	}

	// 处理装包信息
	@Override
	public void onPacketOnMessage(PacketOnInfo packetOnInfo) {
		// 选择适合的处理
		IPacketOnController controller =  packetOnControllers.get(currentSortInfoMode);
		if (controller != null) {
			// The packet-on info is passed through as is; no mode is stamped on it, unlike scanned
			// messages.
			controller.onPacketOnMessage(packetOnInfo);
		}
	}

	// 处理平台扫描信息
	@Override
	public void onPlatScannedMessage(SortInfo sortInfo) {
		// 选择适合的处理
		IPlatScannedController controller =  platMESControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onPlatScannedMessage(sortInfo);
		}
	}

	// 处理锁格满包信息
	@Override
	public void onSlotPackMessage(SlotInfo slotInfo) {
		// 选择适合的处理
		ISlotPackController controller =  slotPackControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotPackMessage(slotInfo);
		}	
	}

	// 处理格口解锁信息
	@Override
	public void onSlotUnlockMessage(SlotInfo slotInfo) {
		// 选择适合的处理
		ISlotUnlockController controller =  slotUnlockControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotUnlockMessage(slotInfo);
		}
	}

	// 处理分配信息
	@Override
	public void onSortInfoMessage(SortInfo sortInfo) {
		// 选择适合的处理
		ISortInfoController controller =  sortInfoControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSortInfoMessage(sortInfo);
		}
	}

	// 处理紧急停车事件
	@Override
	public void onEmergencyStopMessage(EmergencyStopInfo emergencyStopInfo) {
		// Emergency stops use the same lookup, so an unregistered mode drops the stop event as
		// silently as any other message.
		IEmergencyStopController controller =  emergencyStopControllers.get(currentSortInfoMode);
		if (controller != null) {
			controller.onEmergencyStopMessage(emergencyStopInfo);
		}
	}
	
	/**
	 * Releases nothing: the mode and every registered controller stay in place after it returns.
	 */
	public void shutdown() {

	}
	
	/**
	 * 初始化未扫到条码信息控制器
	 */
	private void initComplementControllers() {
		// 创建
		complementControllers.put(SORT_INFO_MODE_ONLINE, new DepponComplementController());
	}
	
	// 初始化用包信息控制器
	private void initPacketOffControllers() {
		// 创建
		packetOffControllers.put(SORT_INFO_MODE_ONLINE, new DepponPacketOffController());
	}
	
	// 初始化装包信息控制器
	private void initPacketOnControllers() {
		// 创建
		packetOnControllers.put(SORT_INFO_MODE_ONLINE, new DepponPacketOnController());
	}
	
	// 初始化平台扫描信息控制器
	private void initPlatMESControllers() {
		// 创建
		platMESControllers.put(SORT_INFO_MODE_ONLINE, new DepponPlatScannedController());
	}

	// 初始化锁格满包信息控制器
	private void initSlotPackControllers() {
		// 创建
		slotPackControllers.put(SORT_INFO_MODE_ONLINE, new DepponSlotPackController());
	}

	// 初始化格口解锁信息控制器
	private void initSlotUnlockControllers() {
		// 创建
		slotUnlockControllers.put(SORT_INFO_MODE_ONLINE, new DepponSlotUnlockController());
	}

	// 初始化分拣信息控制器
	private void initSortInfoControllers() {
		// 创建
		sortInfoControllers.put(SORT_INFO_MODE_ONLINE, new DepponSortInfoController());
	}
	
	// 初始化紧急停车控制器
	private void initEmergencyStopControllers() {
		//创建
		emergencyStopControllers.put(SORT_INFO_MODE_ONLINE, new DepponEmergencyStopController());
	}
	
}
