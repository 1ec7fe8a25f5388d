/*
 * Thread that asks SlotManager to reload its trash slots every 10 seconds until the thread is
 * interrupted.
 */
package com.brameto.server.task;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;

import org.apache.log4j.Logger;

public class SlotStatusTask extends Thread {

	private static final Logger logger = Logger.getLogger(SlotStatusTask.class);

	private static final int REQUEST_INTERVAL = 10000;

    public SlotStatusTask() {
        setName("Slot-Status-Task");
    }
    
	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {				
				reloadTshSlots();
				Thread.sleep(REQUEST_INTERVAL);
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LogUtil.LogError(logger, "Catch an exception ["
						+ ex.getMessage() + "]");
			}
		}
	}

	private void reloadTshSlots() {
		// Exceptions are caught here so that a failed reload still reaches the sleep in run(),
		// which keeps the 10-second pace.
		try {
			SlotManager.getInstance().reloadTshSlots();

		} catch (Exception ex) {
			LogUtil.LogError(logger, "Catch an exception ["
					+ ex.getMessage() + "]");
		}
	}
}
