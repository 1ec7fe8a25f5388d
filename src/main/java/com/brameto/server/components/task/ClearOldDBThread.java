/*
 * Background thread that wakes every two seconds, runs an empty test hook, and then has
 * WheelSortInfoManager handle overtime packet-on records.
 */
package com.brameto.server.components.task;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.WheelSortInfoManager;

import org.apache.log4j.Logger;

public class ClearOldDBThread extends Thread {
	private static final Logger logger = Logger.getLogger(ClearOldDBThread.class);
	private static final int RECONNECT_INTERVAL = 1000 * 2;

	public ClearOldDBThread() {
		this.setName("Clear-OldDB-Thread");
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// The sleep comes first, so the first check runs two seconds after start. An
				// interrupt sets the flag again and ends the loop, while any other exception is
				// logged and the loop goes on.
				Thread.sleep(RECONNECT_INTERVAL);
				test();

				WheelSortInfoManager.getInstance().handlerOverTimePacketOnInfo();
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	private void test() {
	}
}
