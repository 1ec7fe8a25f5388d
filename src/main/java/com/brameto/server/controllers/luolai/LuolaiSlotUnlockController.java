/*
 * Handles a slot-unlock notification by logging it, clearing the slot's lock flag, calling
 * OrderManager.senSlotLightoPlc with the slot, and then passing the same SlotInfo to
 * SlotManager.updateSlotStatus.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotUnlockController;

import org.apache.log4j.Logger;

public class LuolaiSlotUnlockController implements ISlotUnlockController {
	private static final Logger logger = Logger.getLogger(LuolaiSlotUnlockController.class);

	@Override
	public void onSlotUnlockMessage(SlotInfo slotInfo) {
		LoggerExecutor.getInstance()
				.execute(new LogTask(new Log4jLogger(logger), "解锁消息 格口 " + slotInfo.getSlotId(), 1));
		// This runs before the status update so SlotManager receives the slot already marked with
		// isLocked 0; any exception inside is only logged, so the status update still runs.
		handleSlotUnlock(slotInfo);
		SlotManager.getInstance().updateSlotStatus(slotInfo);
	}

	private void handleSlotUnlock(SlotInfo slotInfo) {
		try {
			slotInfo.setIsLocked(0);
			OrderManager.getInstance().senSlotLightoPlc(slotInfo);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleSlotUnlock Error -- Exception : " + ex, 2));
		}
	}
}
