package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import org.apache.log4j.Logger;

/**
 * Per-minute packet-on counter, run every 60 s by PacketOnInfoTask: logs how many parcels went on
 * the plats since the last run, from the plats' sort totals.
 */
public class CountPacketOnExecutor implements Runnable {

	private static final Logger logger = Logger.getLogger(CountPacketOnExecutor.class);

	/**
	 * Sum from the previous run. The difference is right only when the same instance is scheduled
	 * every time.
	 */
	private int lastTotal = 0;

	@Override
	public void run() {
		try {
			// E.g. a previous sum of 500 and 530 now logs 30. After a reset, a sum of 120 logs
			// 120.
			int total = 0;
			for (PlatInstance plat : PlatInstanceManager.getInstance().plats.values()) {
				total += plat.getTotalSort();
			}
			// SorterStatusTask sets the totals back to 0 after each upload.
			int count = total >= lastTotal ? total - lastTotal : total;
			lastTotal = total;
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"[CountPacketOnExecutor] packet on in the last minute : " + count, 1));
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"[CountPacketOnExecutor] Catch an exception [" + ex.getMessage() + "]", 2));
		}
	}
}
