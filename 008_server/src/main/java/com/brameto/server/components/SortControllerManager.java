/*
 * Routes sorter events to handlers chosen by the current mode string. init sets that mode to
 * SORT_INFO_MODE_STO and fills one map per event kind, each keyed by mode, with new controller
 * instances. Each on...Message method then looks up the controller for the current mode and
 * forwards the event to it. For packet-on, packet-off, scan, complement, slot-bind, slot-pack and
 * slot-unlock events, the mode is first written onto the SortInfo or SlotInfo, and a restore step
 * and a send-to-client step follow the controller. Until init runs the maps are empty, so events
 * reach no controller.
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
import com.brameto.server.controllers.ISlotFullController;
import com.brameto.server.controllers.ISlotNormalController;
import com.brameto.server.controllers.ISlotPackController;
import com.brameto.server.controllers.ISlotUnlockController;
import com.brameto.server.controllers.sto.STOBarcodeQueryController;
import com.brameto.server.controllers.sto.STOComplementController;
import com.brameto.server.controllers.sto.STOMachineCloseController;
import com.brameto.server.controllers.sto.STOMachineStartController;
import com.brameto.server.controllers.sto.STOPacketOffController;
import com.brameto.server.controllers.sto.STOPacketOnController;
import com.brameto.server.controllers.sto.STOScannedController;
import com.brameto.server.controllers.sto.STOSlotBindController;
import com.brameto.server.controllers.sto.STOSlotFullController;
import com.brameto.server.controllers.sto.STOSlotNormalController;
import com.brameto.server.controllers.sto.STOSlotPackController;
import com.brameto.server.controllers.sto.STOSlotUnlockController;
import com.brameto.server.controllers.yunda.YundaComplementController;
import com.brameto.server.controllers.yunda.YundaMachineCloseController;
import com.brameto.server.controllers.yunda.YundaMachineStartController;
import com.brameto.server.controllers.yunda.YundaPacketOffController;
import com.brameto.server.controllers.yunda.YundaPacketOnController;
import com.brameto.server.controllers.yunda.YundaScannedController;
import com.brameto.server.controllers.yunda.YundaSlotPackController;
import com.brameto.server.controllers.yunda.YundaSlotUnlockController;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Implements every controller interface itself, so callers can hold it as any one controller type.
 * Each method dispatches to a per-mode controller instead of handling the event.
 */
public class SortControllerManager implements IPacketOnController,
		IPacketOffController, IScannedController, ISlotPackController,
		ISlotUnlockController, ISlotBindController, IComplementController,
		IMachineCloseController, IMachineStartController,
		IBarcodeQueryController, ISlotFullController, ISlotNormalController {
	/**
	 * The JVM creates INSTANCE once, on the first getInstance call, because class initialization
	 * of the holder is lazy and thread-safe without explicit locking.
	 */
	private static class SortBusinessManagerHolder {
		private static final SortControllerManager INSTANCE = new SortControllerManager();
	}

	/**
	 * These strings serve both as map keys and as values of currentSortInfoMode. Lookups are exact
	 * HashMap matches, so "sto" would not find the STO entry. No controllers are registered under
	 * SORT_INFO_MODE_BEST, so in that mode every lookup returns null.
	 */
	public static final String SORT_INFO_MODE_BEST = "Best";
	public static final String SORT_INFO_MODE_STO = "STO";
	public static final String SORT_INFO_MODE_YUNDA = "Yunda";
	private static final Logger logger = Logger
			.getLogger(SortControllerManager.class);

	public static SortControllerManager getInstance() {
		return SortBusinessManagerHolder.INSTANCE;
	}

	/**
	 * One map per event kind, from mode string to controller. They are written only by the init
	 * helpers and read by the dispatch methods. Being plain HashMaps, they must be filled before
	 * other threads start dispatching.
	 */
	private final HashMap<String, IComplementController> complementControllers = new HashMap<String, IComplementController>();
	/**
	 * Volatile, so a mode change made through the setter on one thread is seen by dispatchers on
	 * other threads. It is null until init or the setter runs; HashMap accepts a null key, so
	 * lookups then return null and no controller is called.
	 */
	private volatile String currentSortInfoMode;
	/**
	 * Set only through setCurrentSortType. SorterCommonParams.UpdateSorterStatus uses it as the
	 * status sort mode whenever the current mode is not STO.
	 */
	private volatile String currentSortType;
	private final HashMap<String, IMachineCloseController> machineCloseControllers = new HashMap<String, IMachineCloseController>();
	private final HashMap<String, IMachineStartController> machineStartControllers = new HashMap<String, IMachineStartController>();
	private final HashMap<String, IPacketOffController> packetOffControllers = new HashMap<String, IPacketOffController>();
	private final HashMap<String, IPacketOnController> packetOnControllers = new HashMap<String, IPacketOnController>();
	private final HashMap<String, IScannedController> scannedControllers = new HashMap<String, IScannedController>();
	private final HashMap<String, ISlotBindController> slotBindControllers = new HashMap<String, ISlotBindController>();
	private final HashMap<String, ISlotPackController> slotPackControllers = new HashMap<String, ISlotPackController>();
	private final HashMap<String, ISlotUnlockController> slotUnlockControllers = new HashMap<String, ISlotUnlockController>();
	/**
	 * The slot-normal, slot-full, barcode-query and slot-bind maps get only an STO entry, so under
	 * SORT_INFO_MODE_YUNDA those events reach no controller.
	 */
	private final HashMap<String, ISlotNormalController> slotNormalControllers = new HashMap<String, ISlotNormalController>();
	private final HashMap<String, ISlotFullController> slotFullControllers = new HashMap<String, ISlotFullController>();
	private final HashMap<String, IBarcodeQueryController> barcodeQueryControllers = new HashMap<String, IBarcodeQueryController>();

	private SortControllerManager() {
	}

	public String getCurrentSortInfoMode() {
		return currentSortInfoMode;
	}

	/**
	 * Sets the mode before filling the maps, so dispatch resolves to STO controllers as soon as
	 * they are registered. Any exception is logged and swallowed, so a failing helper leaves every
	 * later map empty while earlier ones keep working. Calling init again resets the mode to STO
	 * and replaces each entry with a fresh controller instance.
	 */
	public void init() {
		try {
			currentSortInfoMode = SORT_INFO_MODE_STO;
			initPacketOnControllers();
			initScannedControllers();
			initPacketOffControllers();
			initSlotPackControllers();
			initSlotUnlockControllers();
			initSlotBindControllers();
			initComplementControllers();
			initMachineStartControllers();
			initMachineCloseControllers();
			initBarcodeQueryControllers();
			initSlotFullControllers();
			initSlotNormalControllers();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Init Sort Business Manager Error -- Exception : "
									+ ex, 2));
		}
	}

	/**
	 * Pattern shared by the stamping dispatchers: write the current mode onto the info before the
	 * controller sees it, forward only if a controller is registered for the mode, then run
	 * restore and send. Those last two steps run even when no controller matched. A null sortInfo
	 * throws at the first line.
	 */
	@Override
	public void onComplementMessage(SortInfo sortInfo) {
		sortInfo.setSortInfoMode(currentSortInfoMode);
		IComplementController controller = complementControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onComplementMessage(sortInfo);
		}
		restoreComplementionInfo(sortInfo);
		sendComplementionToClient(sortInfo);
	}

	/**
	 * Machine start and close events get no mode stamp and no follow-up steps. When the current
	 * mode has no controller, the event is dropped without any log entry.
	 */
	@Override
	public void onMachineCloseMessage(MachineInfo machineInfo) {
		IMachineCloseController controller = machineCloseControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onMachineCloseMessage(machineInfo);
		}
	}

	@Override
	public void onMachineStartMessage(MachineInfo machineInfo) {
		IMachineStartController controller = machineStartControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onMachineStartMessage(machineInfo);
		}
	}

	/**
	 * Same order as onComplementMessage. The final send step calls SortInfo.sendPacketOffToClient,
	 * so whatever the mode controller changed on sortInfo is already in place when it is sent.
	 */
	@Override
	public void onPacketOffMessage(SortInfo sortInfo) {
		sortInfo.setSortInfoMode(currentSortInfoMode);
		IPacketOffController controller = packetOffControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onPacketOffMessage(sortInfo);
		}
		restorePacketOffInfo(sortInfo);
		sendPacketOffToClient(sortInfo);
	}

	@Override
	public void onPacketOnMessage(SortInfo sortInfo) {
		sortInfo.setSortInfoMode(currentSortInfoMode);
		IPacketOnController controller = packetOnControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onPacketOnMessage(sortInfo);
		}
		restorePacketOnInfo(sortInfo);
		sendPacketOnToClient(sortInfo);
	}

	@Override
	public void onScannedMessage(SortInfo sortInfo) {
		sortInfo.setSortInfoMode(currentSortInfoMode);
		IScannedController controller = scannedControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onScannedMessage(sortInfo);
		}
		restoreScannedInfo(sortInfo);
		sendScannedInfoToClient(sortInfo);
	}

	/**
	 * Slot-bind controllers exist only for STO. In any other mode this method still stamps the
	 * mode and runs the restore and send steps.
	 */
	@Override
	public void onSlotBindMessage(SlotInfo slotInfo) {
		slotInfo.setSortInfoMode(currentSortInfoMode);
		ISlotBindController controller = slotBindControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotBindMessage(slotInfo);
		}
		restoreSlotBindInfo(slotInfo);
		sendSlotBindInfoToClient(slotInfo);
	}

	@Override
	public void onSlotPackMessage(SlotInfo slotInfo) {
		slotInfo.setSortInfoMode(currentSortInfoMode);
		ISlotPackController controller = slotPackControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotPackMessage(slotInfo);
		}
		restoreSlotPackInfo(slotInfo);
		sendSlotPackInfoToClient(slotInfo);
	}

	@Override
	public void onSlotUnlockMessage(SlotInfo slotInfo) {
		slotInfo.setSortInfoMode(currentSortInfoMode);
		ISlotUnlockController controller = slotUnlockControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotUnlockMessage(slotInfo);
		}
		restoreSlotUnlockInfo(slotInfo);
		sendSlotUnlockInfoToClient(slotInfo);
	}

	/**
	 * Accepts any string without checking it against the known modes. An unregistered value such
	 * as SORT_INFO_MODE_BEST makes every dispatch skip its controller. This also decides which
	 * branch UpdateSorterStatus takes.
	 */
	public void setCurrentSortInfoMode(String currentSortInfoMode) {
		this.currentSortInfoMode = currentSortInfoMode;
	}

	public void shutdown() {
	}

	/**
	 * Each init helper creates one controller per supported mode and puts it under that mode's
	 * key. The keys differ, so registration order within a helper does not matter.
	 */
	private void initComplementControllers() {
		IComplementController controller;
		controller = new YundaComplementController();
		complementControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOComplementController();
		complementControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initMachineCloseControllers() {
		IMachineCloseController controller;
		controller = new YundaMachineCloseController();
		machineCloseControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOMachineCloseController();
		machineCloseControllers.put(SORT_INFO_MODE_STO, controller);

	}

	private void initMachineStartControllers() {
		IMachineStartController controller;
		controller = new YundaMachineStartController();
		machineStartControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOMachineStartController();
		machineStartControllers.put(SORT_INFO_MODE_STO, controller);
	}

	/**
	 * Only STO gets a barcode-query controller.
	 */
	private void initBarcodeQueryControllers() {
		IBarcodeQueryController controller;
		controller = new STOBarcodeQueryController();

		barcodeQueryControllers.put(SORT_INFO_MODE_STO, controller);

	}

	private void initPacketOffControllers() {
		IPacketOffController controller;
		controller = new YundaPacketOffController();
		packetOffControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOPacketOffController();
		packetOffControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initPacketOnControllers() {
		IPacketOnController controller;
		controller = new YundaPacketOnController();
		packetOnControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOPacketOnController();
		packetOnControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initScannedControllers() {
		IScannedController controller;
		controller = new YundaScannedController();
		scannedControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOScannedController();
		scannedControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initSlotBindControllers() {
		ISlotBindController controller;
		controller = new STOSlotBindController();
		slotBindControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initSlotPackControllers() {
		ISlotPackController controller;
		controller = new YundaSlotPackController();
		slotPackControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOSlotPackController();
		slotPackControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initSlotUnlockControllers() {
		ISlotUnlockController controller;
		controller = new YundaSlotUnlockController();
		slotUnlockControllers.put(SORT_INFO_MODE_YUNDA, controller);
		controller = new STOSlotUnlockController();
		slotUnlockControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initSlotFullControllers() {
		ISlotFullController controller;
		controller = new STOSlotFullController();
		slotFullControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void initSlotNormalControllers() {
		ISlotNormalController controller;
		controller = new STOSlotNormalController();
		slotNormalControllers.put(SORT_INFO_MODE_STO, controller);
	}

	private void restoreComplementionInfo(SortInfo sortInfo) {
	}

	private void restorePacketOffInfo(SortInfo sortInfo) {
	}

	private void restorePacketOnInfo(SortInfo toDefineSortInfo) {
	}

	private void restoreScannedInfo(SortInfo sortInfo) {
	}

	private void restoreSlotBindInfo(SlotInfo slotInfo) {
	}

	private void restoreSlotPackInfo(SlotInfo slotInfo) {
	}

	private void restoreSlotUnlockInfo(SlotInfo slotInfo) {
	}

	private void sendComplementionToClient(SortInfo sortInfo) {
	}

	/**
	 * Delegates the actual sending to SortInfo itself. It relies on sortInfo being non-null, which
	 * the earlier setSortInfoMode call already requires.
	 */
	private void sendPacketOffToClient(SortInfo sortInfo) {
		sortInfo.sendPacketOffToClient();
	}

	private void sendPacketOnToClient(SortInfo sortInfo) {
	}

	private void sendScannedInfoToClient(SortInfo sortInfo) {
	}

	private void sendSlotBindInfoToClient(SlotInfo slotInfo) {
	}

	private void sendSlotPackInfoToClient(SlotInfo slotInfo) {
	}

	private void sendSlotUnlockInfoToClient(SlotInfo slotInfo) {
	}

	/**
	 * Forwards the info unchanged, without stamping the mode or running follow-up steps, and only
	 * in STO mode.
	 */
	@Override
	public void onBarcodeQueryMessage(SortInfo sortInfo) {
		IBarcodeQueryController controller = barcodeQueryControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onBarcodeQueryMessage(sortInfo);
		}

	}

	/**
	 * Slot-normal and slot-full events follow the machine-event pattern: look up and forward only,
	 * and only STO has controllers.
	 */
	@Override
	public void onSlotNormalMessage(SlotInfo slotInfo) {
		ISlotNormalController controller = slotNormalControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotNormalMessage(slotInfo);
		}
	}

	@Override
	public void onSlotFullMessage(SlotInfo slotInfo) {
		ISlotFullController controller = slotFullControllers
				.get(currentSortInfoMode);
		if (controller != null) {
			controller.onSlotFullMessage(slotInfo);
		}
	}
	

	public String getCurrentSortType() {
		return currentSortType;
	}

	public void setCurrentSortType(String currentSortType) {
		this.currentSortType = currentSortType;
	}

}
