/*
 * Routes sorter events to per-mode handlers: each event type has its own map from mode name to
 * controller. Every on*Message method looks up the controller for currentSortInfoMode and forwards
 * its argument, and does nothing when none is registered. init sets the mode to
 * SORT_INFO_MODE_YUNDA and registers one controller per event map except the slot-bind map. init
 * must run before events arrive, or every dispatch is skipped. The parcel handlers write the
 * current mode into the SortInfo before dispatching, so downstream controllers see which mode
 * routed it.
 */
package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.FactualSlotInfo;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IComplementController;
import com.brameto.server.controllers.IMachineCloseController;
import com.brameto.server.controllers.IMachineStartController;
import com.brameto.server.controllers.IMachineStatusController;
import com.brameto.server.controllers.IPacketOffController;
import com.brameto.server.controllers.IPacketOnController;
import com.brameto.server.controllers.IScannedController;
import com.brameto.server.controllers.ISlotBindController;
import com.brameto.server.controllers.ISlotPackController;
import com.brameto.server.controllers.ISlotUnlockController;
import com.brameto.server.controllers.yunda.YundaComplementController;
import com.brameto.server.controllers.yunda.YundaMachineCloseController;
import com.brameto.server.controllers.yunda.YundaMachineStartController;
import com.brameto.server.controllers.yunda.YundaMachineStatusController;
import com.brameto.server.controllers.yunda.YundaPacketOffController;
import com.brameto.server.controllers.yunda.YundaPacketOnController;
import com.brameto.server.controllers.yunda.YundaScannedController;
import com.brameto.server.controllers.yunda.YundaSlotPackController;
import com.brameto.server.controllers.yunda.YundaSlotUnlockController;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 分拣业务控制器管理模块.
 */
public class SortControllerManager implements IPacketOnController, IPacketOffController, IScannedController, ISlotPackController,
		ISlotUnlockController, ISlotBindController, IComplementController, IMachineCloseController, IMachineStartController{

	/**
	 * 单例.
	 *
	 */
	private static class SortBusinessManagerHolder{
		/**
		 * The holder idiom builds the single instance lazily on the first getInstance call. JVM
		 * class initialization makes that construction thread-safe, so every caller shares the
		 * same routing maps.
		 */
		private static final SortControllerManager INSTANCE = new SortControllerManager();
	}

	/**
	 * 获得单例.
	 * 
	 * @return 实例
	 */
	public static SortControllerManager getInstance(){
		return SortBusinessManagerHolder.INSTANCE;
	}

	private static final Logger logger = Logger.getLogger(SortControllerManager.class);
	
	/**
	 * 分拣平台信息模式定义（运达）
	 */
	public static final String SORT_INFO_MODE_YUNDA = "Yunda";

	/**
	 * complement处理控制器
	 */
	private final HashMap<String, IComplementController> complementControllers;

	/**
	 * 当前的取号信息模式
	 */
	private volatile String currentSortInfoMode;
	
	/**
	 * 机器关闭消息处理控制器
	 */
	private final HashMap<String, IMachineCloseController> machineCloseControllers;
	
	/**
	 * 机器启动事件控制器
	 */
	private final HashMap<String, IMachineStartController> machineStartControllers;
	
	/**
	 * 机器状态事件
	 */
	private final HashMap<String, IMachineStatusController> machineStatusControllers;
	
	/**
	 * packetoff
	 */
	private final HashMap<String, IPacketOffController> packetOffControllers;

	/**
	 * packeton
	 */
	private final HashMap<String, IPacketOnController> packetOnControllers;

	/**
	 * scanned处理控制器
	 */
	private final HashMap<String, IScannedController> scannedControllers;

	/**
	 * slotBind处理控制器
	 */
	private final HashMap<String, ISlotBindController> slotBindControllers;

	/**
	 * slotPack处理控制器
	 */
	private final HashMap<String, ISlotPackController> slotPackControllers;

	/**
	 * slotUnlock处理控制器
	 */
	private final HashMap<String, ISlotUnlockController> slotUnlockControllers;

	/**
	 * 构造函数
	 */
	private SortControllerManager(){
		// 各种路由控制器的初始化
		packetOffControllers = new HashMap<String, IPacketOffController>();
		// All ten maps are plain HashMaps without synchronization. In this class only init's
		// helpers write to them, and the on*Message methods only read them, so registration has to
		// finish before events are dispatched from other threads.
		packetOnControllers = new HashMap<String, IPacketOnController>();
		scannedControllers = new HashMap<String, IScannedController>();
		slotPackControllers = new HashMap<String, ISlotPackController>();
		slotUnlockControllers = new HashMap<String, ISlotUnlockController>();
		slotBindControllers = new HashMap<String, ISlotBindController>();
		complementControllers = new HashMap<String, IComplementController>();
		machineCloseControllers = new HashMap<String, IMachineCloseController>();
		machineStartControllers = new HashMap<String, IMachineStartController>();
		machineStatusControllers = new HashMap<String, IMachineStatusController>();
		
	}

	/**
	 * 取得当前的取号信息模式
	 * 
	 * @return 当前的取号信息模式
	 */
	public String getCurrentSortInfoMode(){
		// The field is volatile, so a mode set by setCurrentSortInfoMode on one thread is seen by
		// the next dispatch on another. It stays null until init runs; a null mode finds no
		// controller in any map, so every dispatch is skipped.
		return currentSortInfoMode;
	}

	/**
	 * 初始化.
	 */
	public void init(){
		// All registration steps share one try block. An exception from any controller constructor
		// skips the registrations after it, while the mode stays set, and the error is only
		// logged. Calling init again replaces each map's entry with a new controller instance.
		try{
			// 初始化当前取号模式（运达）
			currentSortInfoMode = SORT_INFO_MODE_YUNDA;

			// 各种路由控制器的初始化

			// packetOnController初始化
			initPacketOnControllers();
			// scannedController初始化
			initScannedControllers();
			// packetOffController初始化
			initPacketOffControllers();
			// slotPackController初始化
			initSlotPackControllers();
			// slotUnlockController初始化
			initSlotUnlockControllers();
			// slotBindController初始化
			initSlotBindControllers();
			// complementController初始化
			initComplementControllers();
			// machineStartControllers初始化
			initMachineStartControllers();
			// machineCloseControllers初始化
			initMachineCloseControllers();
			// machineStatusControllers初始化
			initMachineStatusControllers();

		}catch(Exception ex){
			// Failures are swallowed after logging, so a caller cannot tell from init itself
			// whether every controller got registered.
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"Init Sort Business Manager Error -- Exception : " + ex,2));
		}
	}

	/**
	 * 补充消息接受处理.
	 * 
	 * @param sortInfo 取号信息
	 */
	@Override
	public void onComplementMessage(SortInfo sortInfo){
		// 设置当前取号信息模式
		sortInfo.setSortInfoMode(currentSortInfoMode);
		// 获得当前的路由处理类
		IComplementController controller = complementControllers.get(currentSortInfoMode);
		// Worked case: after init, mode "Yunda" finds YundaComplementController. After
		// setCurrentSortInfoMode("Other") the lookup returns null and the message is dropped
		// silently, yet sortInfo still carries "Other" as its mode.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onComplementMessage(sortInfo);
		}

	}

	/**
	 * 机器关闭消息处理
	 * 
	 * @param machineInfo 机器信息
	 */
	@Override
	public void onMachineCloseMessage(MachineInfo machineInfo){
		// 获得当前的路由处理类
		IMachineCloseController controller = machineCloseControllers.get(currentSortInfoMode);
		// Machine events carry MachineInfo, which is passed through without writing any mode into
		// it.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onMachineCloseMessage(machineInfo);
		}

	}

	/**
	 * 机器开机事件处理
	 * 
	 * @param machineInfo 机器信息
	 */
	@Override
	public void onMachineStartMessage(MachineInfo machineInfo){
		// 获得当前的路由处理类
		IMachineStartController controller = machineStartControllers.get(currentSortInfoMode);
		// The controller is looked up from machineStartControllers with the current mode; an
		// unmatched mode drops the event.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onMachineStartMessage(machineInfo);
		}
	}

	/**
	 * 掉落事件处理.
	 * 
	 * @param sortInfo 取号信息
	 */
	@Override
	public void onPacketOffMessage(SortInfo sortInfo){
		// 设置当前取号信息模式
		sortInfo.setSortInfoMode(currentSortInfoMode);
		// 获得当前的路由处理类
		IPacketOffController controller = packetOffControllers.get(currentSortInfoMode);
		// Dispatch runs on the caller's thread, and nothing here catches exceptions, so one thrown
		// by the controller reaches the caller directly.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onPacketOffMessage(sortInfo);
		}

	}

	/**
	 * 落格事件处理.
	 * 
	 * @param sortInfo 取号信息
	 */
	@Override
	public void onPacketOnMessage(SortInfo sortInfo){
		// 设置当前取号信息模式
		sortInfo.setSortInfoMode(currentSortInfoMode);
		// 获得当前的路由处理类
		IPacketOnController controller = packetOnControllers.get(currentSortInfoMode);
		// sendPacketOnToClient is called after the controller returns, and also when no controller
		// is registered for the mode, but not if the controller throws.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onPacketOnMessage(sortInfo);
		}

		// 向客户端发送该地址的落格信息
		sendPacketOnToClient(sortInfo);

	}

	/**
	 * 扫描事件处理.
	 * 
	 * @param sortInfo 取号信息
	 */
	@Override
	public void onScannedMessage(SortInfo sortInfo){
		// 设置当前取号信息模式
		sortInfo.setSortInfoMode(currentSortInfoMode);
		// 获得当前的路由处理类
		IScannedController controller = scannedControllers.get(currentSortInfoMode);
		// The mode is written into sortInfo before the lookup, even when no scanned controller
		// exists for it.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onScannedMessage(sortInfo);
		}

	}

	/**
	 * 格口绑定消息接受处理.
	 * 
	 * @param slotInfo 绑定信息
	 */
	@Override
	public void onSlotBindMessage(FactualSlotInfo slotInfo){
		// 获得当前的路由处理类
		ISlotBindController controller = slotBindControllers.get(currentSortInfoMode);
		// initSlotBindControllers puts nothing in this map, so after the shown init the lookup
		// returns null for every mode and slot bind messages are not forwarded.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onSlotBindMessage(slotInfo);
		}
	}

	/**
	 * 格口落包消息接受处理.
	 * 
	 * @param slotInfo SLOT信息
	 */
	@Override
	public void onSlotPackMessage(FactualSlotInfo slotInfo){
		// 获得当前的路由处理类
		ISlotPackController controller = slotPackControllers.get(currentSortInfoMode);
		// Slot messages pass the FactualSlotInfo through unchanged, and no mode is written into
		// it.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onSlotPackMessage(slotInfo);
		}
	}

	/**
	 * 格口解锁消息接受处理.
	 * 
	 * @param slotInfo SLOT信息
	 */
	@Override
	public void onSlotUnlockMessage(FactualSlotInfo slotInfo){
		// 获得当前的路由处理类
		ISlotUnlockController controller = slotUnlockControllers.get(currentSortInfoMode);
		// An unknown mode finds no entry here and the unlock message is dropped without logging.
		if(controller != null){
			// 调用路由处理类的处理方法
			controller.onSlotUnlockMessage(slotInfo);
		}
	}

	/**
	 * 设置当前的取号信息模式
	 * 
	 * @param value 当前的取号信息模式
	 */
	public void setCurrentSortInfoMode(String value){
		// A new mode takes effect on the next dispatch of every event type at once. A value with
		// no registered controllers, including null, makes every dispatch do nothing.
		currentSortInfoMode = value;

	}

	/**
	 * 反初始化.
	 */
	public void shutdown(){
	}

	/**
	 * 初始化运达 complement处理控制器.
	 */
	private void initComplementControllers(){
		// 生成路由处理类
		IComplementController controller = new YundaComplementController();
		// 编号注册路由处理类
		complementControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}
	
	/**
	 * 初始化运达 machineClose处理控制器
	 */
	private void initMachineCloseControllers(){
		// 生成路由处理类
		IMachineCloseController controller = new YundaMachineCloseController();
		// 编号注册路由处理类
		machineCloseControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}
	
	/**
	 * 初始化运达 machineStart处理控制器
	 */
	private void initMachineStartControllers(){
		// 生成路由处理类
		IMachineStartController controller = new YundaMachineStartController();
		// 编号注册路由处理类
		machineStartControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}
	
	/**
	 * 初始化运达 machineStatus处理控制器
	 */
	private void initMachineStatusControllers() {
		// 生成路由处理类
		YundaMachineStatusController controller = new YundaMachineStatusController();
		// 编号注册路由处理类
		machineStatusControllers.put(SORT_INFO_MODE_YUNDA, controller);		
	}

	/**
	 * 初始化运达 packetOff处理控制器
	 */
	private void initPacketOffControllers(){
		// 生成路由处理类
		IPacketOffController controller = new YundaPacketOffController();
		// 编号注册路由处理类
		packetOffControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}

	/**
	 * 初始化运达 packetOn处理控制器.
	 */
	private void initPacketOnControllers(){
		// 生成路由处理类
		IPacketOnController controller = new YundaPacketOnController();
		// 编号注册路由处理类
		packetOnControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}

	/**
	 * 初始化运达 scanned处理控制器.
	 */
	private void initScannedControllers(){
		// 生成路由处理类
		IScannedController controller = new YundaScannedController();
		// 编号注册路由处理类
		scannedControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}

	/**
	 * slotBind处理控制器（未注册任何控制器）.
	 */
	private void initSlotBindControllers(){
	}

	/**
	 * 初始化运达 slotPack处理控制器.
	 */
	private void initSlotPackControllers(){
		// 生成路由处理类
		ISlotPackController controller = new YundaSlotPackController();
		// 编号注册路由处理类
		slotPackControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}

	/**
	 * 初始化运达 slotUnlock处理控制器.
	 */
	private void initSlotUnlockControllers(){
		// 生成路由处理类
		ISlotUnlockController controller = new YundaSlotUnlockController();
		// 编号注册路由处理类
		slotUnlockControllers.put(SORT_INFO_MODE_YUNDA, controller);
	}

	/**
	 * 向客户端发送该地址的落格信息（当前无处理）.
	 * 
	 * @param sortInfo 取号信息
	 */
	private void sendPacketOnToClient(SortInfo sortInfo){
	}
}
