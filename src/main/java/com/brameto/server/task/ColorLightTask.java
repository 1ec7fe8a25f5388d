/*
 * Refreshes in-memory slot data from the database about every ten seconds: it copies each stored
 * slot's district and its master and slave printer id and IP onto the matching SlotManager entry,
 * and passes the numeric ids of slots whose lock status is above zero to ScreenInfoManager. Since
 * the refresh method sleeps its own interval and run sleeps again, each cycle takes about twenty
 * seconds.
 */
package com.brameto.server.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.PrinterInfoManager;
import com.brameto.server.components.ScreenInfoManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.PrinterInfo;
import com.brameto.server.components.data.SlotInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ColorLightTask extends Thread {
	private static final Logger logger = Logger.getLogger(ColorLightTask.class);

	// Net Interval
	private static final int REQUEST_INTERVAL = 10000;

	public ColorLightTask() {
		this.setName("Color-Light-Task");
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				reloadSlotStatus();

				Thread.sleep(ColorLightTask.REQUEST_INTERVAL);

			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	private void reloadSlotStatus() {
		try {
			List<SlotInfo> slots = new LinkedList<SlotInfo>();
			List<Integer> lockedSlots = new LinkedList<Integer>();

			ICommand command = CommandCreator.getInstance().createCommand("FetchSlotInfoCmd", slots);
			Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
			if (ret) {
				// Rows with no matching in-memory slot are skipped; a slot id that is not numeric
				// makes parseInt throw, and the outer catch then ends the pass for all remaining
				// rows.
				for (SlotInfo slotTmp : slots) {
					String slotId = slotTmp.getSlotId();

					String printerMasterId = slotTmp.getMasterPrinterId();
					String printerSlaveId = slotTmp.getSlavePrinterId();
					int slotDistrict = slotTmp.getSlotDistrict();

					SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
					if (slotInfo == null) {
						continue;
					}

					int lockStatus = slotInfo.getLockStatus();
					if (lockStatus > 0) {
						lockedSlots.add(Integer.parseInt(slotId));
					}

					// Printer fields are only overwritten when PrinterInfoManager knows the
					// referenced printer, so an unknown id leaves the previous values in place.
					PrinterInfo printerInfo = PrinterInfoManager.getInstance().getPrinterInfo(printerMasterId);
					if (printerInfo != null) {
						slotInfo.setMasterPrinterId(printerInfo.getPrinterId());
						slotInfo.setMasterPrinterIp(printerInfo.getPrinterIp());
					}

					printerInfo = PrinterInfoManager.getInstance().getPrinterInfo(printerSlaveId);
					if (printerInfo != null) {
						slotInfo.setSlavePrinterId(printerInfo.getPrinterId());
						slotInfo.setSlavePrinterIp(printerInfo.getPrinterIp());
					}

					slotInfo.setSlotDistrict(slotDistrict);
				}

			}

			// When the fetch fails or no slot is locked, ScreenInfoManager is not called.
			if (lockedSlots.size() > 0) {
				ScreenInfoManager.getInstance().handleSlotLockStatus(lockedSlots);
			}

			Thread.sleep(ColorLightTask.REQUEST_INTERVAL);
		} catch (Exception ex) {
			// An interrupt during this sleep is re-flagged here, which makes the sleep in run
			// throw at once and ends the loop.
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"[ColorLightTask.reloadSlotStatus] reload slots status error: " + ex, 2));
		}
	}
	
	private void LoopSendData(){
		ICommand command = CommandCreator.getInstance().createCommand("WebColorLightCmd", null);
		
		WebCommandExecutor.getInstance().executeCmd(command);
	}
}
