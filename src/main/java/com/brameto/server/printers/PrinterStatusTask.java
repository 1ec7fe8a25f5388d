/*
 * Background thread started by PrinterManager. About every 5 seconds it submits a status request
 * for each known client to the manager's async pool, then checks whether to truncate
 * tt_print_pack_record. The truncate runs at most once per 24 hours, and only while the local hour
 * is 18. Exceptions are logged and the loop continues until the thread is interrupted.
 */
package com.brameto.server.printers;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class PrinterStatusTask extends Thread {
	private static final Logger logger = Logger
			.getLogger(PrinterStatusTask.class);
	private static final int RESEND_INTERVAL = 5000;
	/**
	 * 86,400,000 ms, one day, which still fits in an int.
	 */
	private static final int CLEAR_INTERVAL = 1000 * 3600 * 24;
	private static final int CLEAR_TIME = 18;
	/**
	 * Starts at 0, so the first poll in hour 18 after startup passes the interval check.
	 */
	private long lastClearRecordTime;

	public PrinterStatusTask() {
		setName("Printers-Machine-Status-Task");
	}

	/**
	 * Each request runs on the pool, so a slow printer delays neither the others nor this loop;
	 * its exceptions are swallowed without logging.
	 */
	public void doSendCmd(final PrinterClient printer) {
		PrinterManager.getInstance().runAsyncTask(new Runnable() {

			@Override
			public void run() {
				try {
					printer.sendSessionStatus();
				} catch (Exception ex) {
					if (ex instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		});
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				sendPrinterStatusSession();
				checkNeedClearPrintRecord();
				// The sleep follows the work, so the period is 5 s plus the time to submit tasks
				// and check the clear.
				Thread.sleep(RESEND_INTERVAL);
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LogUtil.LogError(logger,
						"[PrinterStatusTask] Catch an exception ["
								+ ex.getMessage() + "]");
			}
		}
	}

	private void checkNeedClearPrintRecord() {
		try {
			long now = System.currentTimeMillis();
			long delta = now - this.lastClearRecordTime;
			// Example: a truncate at 18:00:03 on day 1 means a poll at 18:00:02 on day 2 is 5 ms
			// short of 24 h and is skipped, while the next poll at 18:00:07 passes. If no poll
			// lands in hour 18, that day is skipped.
			if (delta > CLEAR_INTERVAL) {
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				if (hour == CLEAR_TIME) {
					this.lastClearRecordTime = now;
					ICommand command = CommandCreator.getInstance()
							.createCommand("TruncateTableCmd",
									"tt_print_pack_record");
					SQLCommandExecutor.getInstance().executeCmd(command);
				}
			}
		} catch (Exception ex) {
			LogUtil.LogError(
					logger,
					"[PrinterStatusTask.checkNeedClearPrintRecord] Catch an exception ["
							+ ex.getMessage() + "]");
		}
	}

	private void sendPrinterStatusSession() {
		PrinterClient[] clientPrinters;
		int count = (clientPrinters = PrinterManager.getInstance()
				.getClientPrinterList()).length;
		for (int i = 0; i < count; i++) {
			PrinterClient printer = clientPrinters[i];
			doSendCmd(printer);
		}
	}

}
