/*
 * Holds sorter-wide settings assigned through setters, starts the mode-specific parameter objects,
 * and writes sorter status through SQL commands. init runs YundaCommonParams.init and then
 * STOCommonParams.init. UpdateSorterStatus reads the current mode from SortControllerManager,
 * fills a shared SorterStatus and runs two or three commands through SQLCommandExecutor.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.controllers.sto.STOCommonParams;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.controllers.yunda.YundaCommonParams;
import com.brameto.server.netclient.DefaultClientManager;

import java.util.Date;

import org.apache.log4j.Logger;

public class SorterCommonParams {
	private static class SorterParameterHolder {
		private static SorterCommonParams INSTANCE = new SorterCommonParams();
	}

	protected final static Logger logger = Logger
			.getLogger(SorterCommonParams.class);

	public static SorterCommonParams getInstance() {
		return SorterParameterHolder.INSTANCE;
	}

	private int maxLoopCircles;
	private boolean newThreadEachRequest;
	private String pipeline;
	private boolean simulateMode;
	private int slotNumber;
	private int turnNumber;

	/**
	 * A single SorterStatus is reused on every UpdateSorterStatus call. Each call overwrites its
	 * mode and client status before handing it to the command.
	 */
	private final SorterStatus sorterStatus = new SorterStatus();

	private SorterCommonParams() {
	}

	public int getMaxLoopCircles() {
		return maxLoopCircles;
	}

	public String getPipeline() {
		return pipeline;
	}

	public int getSlotNumber() {
		return slotNumber;
	}

	public int getTurnNumber() {
		return turnNumber;
	}

	/**
	 * An exception from YundaCommonParams.init skips STOCommonParams.init. It is logged and not
	 * rethrown.
	 */
	public void init() {
		try {
			initCommonParams();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"SorterCommonParams init catch an exception : "
									+ ex.getMessage(), 2));
		}
	}

	public boolean isNewThreadEachRequest() {
		return newThreadEachRequest;
	}

	public boolean isSimulateMode() {
		return simulateMode;
	}

	public void setNewThreadEachRequest(boolean newThreadEachRequest) {
		this.newThreadEachRequest = newThreadEachRequest;
	}

	public void setPipeline(String pipeline) {
		this.pipeline = pipeline;
	}

	public void setSimulateMode(boolean simulateMode) {
		this.simulateMode = simulateMode;
	}

	public void setSlotNumber(int slotNumber) {
		this.slotNumber = slotNumber;
	}

	public void setTurnNumber(int turnNumber) {
		this.turnNumber = turnNumber;
	}

	/**
	 * SortControllerManager's mode must already be set, which its init does; a null mode throws
	 * NullPointerException at equalsIgnoreCase. This test ignores case, unlike the controller map
	 * lookups.
	 */
	public void UpdateSorterStatus() {
		// 生成状态更新 sql 并执行
		
		String currentMode = SortControllerManager.getInstance().getCurrentSortInfoMode();
		if (currentMode.equalsIgnoreCase("STO")) {
			sorterStatus.setSortMode(STOCommonParams.getInstance()
					.getStoMode());
		} else {
			sorterStatus.setSortMode(SortControllerManager.getInstance().getCurrentSortType());
		}
		int clientStatus = DefaultClientManager.getInstance().getClientStatus();
		sorterStatus.setCurrentMode(currentMode);
		sorterStatus.setClientStatus(clientStatus);
		ICommand command = CommandCreator.getInstance().createCommand(
				"SorterStatus", sorterStatus);
		SQLCommandExecutor.getInstance().executeCmd(command);

		// The slot-config query runs on every call, whatever the mode.
		command = CommandCreator.getInstance().createCommand(
				"STOWebQuerySlotConfig", "");
		SQLCommandExecutor.getInstance().executeCmd(command);
 
		// 距上次落包超过 2 分钟时，查询格口包裹数量
		long currentTime = new Date().getTime();
		// 2 * 60 * 1000 is 120000 ms. Example: with the last packet-off at 1,000,000 ms, a current
		// time of 1,120,001 gives 120001, so slot work counts are fetched. At 1,120,000 the
		// difference equals the limit, and nothing is fetched.
		if (currentTime - STOSlotManager.getInstance().LastPacketOffTime > 2 * 60 * 1000) {
			command = CommandCreator.getInstance().createCommand(
					 "STOFetchSlotWorkNum", "");
			SQLCommandExecutor.getInstance().executeCmd(command);

		}
	}

	private void initCommonParams() {
		YundaCommonParams.getInstance().init();
		STOCommonParams.getInstance().init();
	}
	
}
