/*
 * Background thread that, every three seconds, asks ChannelsManager to handle links that have gone
 * past their time limit.
 */
package com.brameto.server.components.task;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.ChannelsManager;

import org.apache.log4j.Logger;

public class KeepAliveThread extends Thread {
	private static final Logger logger = Logger.getLogger(KeepAliveThread.class);
	private static final int RECONNECT_INTERVAL = 1000 * 3;

	public KeepAliveThread() {
		this.setName("Keep-Alive-Thread");
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(RECONNECT_INTERVAL);
				ChannelsManager.getInstance().handlerOverTimeLink();
			} catch (Exception ex) {
				// Setting the interrupt flag again makes the while condition false, so an
				// interrupt stops the thread after the log line; any other exception only skips
				// one round.
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}
}
