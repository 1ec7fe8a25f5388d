/*
 * Per-printer worker thread that drains a queue of PackInfo items and sends each item's print
 * command through its PrinterClient, then reports the outcome to PackInfoManager. Producers call
 * offerPackInfo; run() loops until interrupted. While the client is in error status the thread
 * sleeps 2 s without taking, so queued items wait. After each item it sends, it sleeps 2 s, which
 * paces prints.
 */
package com.brameto.server.printers;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.PackInfoManager;
import com.brameto.server.components.data.PackInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class PrinterPackTask extends Thread {
	private static final Logger logger = Logger.getLogger(PrinterPackTask.class);
	private static final int PRINTER_PACK_INFO_INTERVAL = 2000;
	private PackInfo lastPackInfo;
	private final BlockingQueue<PackInfo> packInfoList = new LinkedBlockingQueue<PackInfo>();
	private final PrinterClient printerClient;
	private final String printerId;

	public PrinterPackTask(PrinterClient client, String printerId) {
		this.printerClient = client;
		this.printerId = printerId;
		setName("Printer-Pack-Task-" + this.printerId);
	}

	public PackInfo getLastPackInfo() {
		return this.lastPackInfo;
	}

	/**
	 * Null items are rejected with false; otherwise the queue has no capacity limit, so offer
	 * returns true.
	 */
	public Boolean offerPackInfo(PackInfo packInfo) {
		if (packInfo == null) {
			return false;
		}

		return this.packInfoList.offer(packInfo);
	}

	@Override
	public void run() {
		// Interrupts from take() or sleep() restore the flag in the catch, which ends this loop;
		// other exceptions are logged and the loop continues.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				doPrintPackInfoSession();
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger,
						"[PrinterPackTask] Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	public void setLastPackInfo(PackInfo lastPackInfo) {
		this.lastPackInfo = lastPackInfo;
	}

	private void doPrintPackInfoSession() throws InterruptedException {
		if (this.printerClient.isErrorStatus()) {
			Thread.sleep(PRINTER_PACK_INFO_INTERVAL);
			return;
		}

		// take() blocks until an item is queued, so this thread idles here when there is no work.
		PackInfo packInfo = takePackInfo();
		if (packInfo != null) {
			handlePrintSession(packInfo);
			Thread.sleep(PRINTER_PACK_INFO_INTERVAL);
		}
	}

	/**
	 * equals is called on the slave IP, so the item must carry one. If the slave is this same
	 * printer, or no client exists for that IP, the item is marked failed rather than requeued.
	 */
	private void handleInSlavePrinter(PackInfo packInfo) {
		String printerIpSlave = packInfo.getPrinterIpSlave();
		if (printerIpSlave.equals(this.printerClient.getServerHost())) {
			PackInfoManager.getInstance().renewPackInfoPrintFailed(packInfo);
			return;
		}

		PrinterClient clientSlave = PrinterManager.getInstance().getClientPrinterByIP(printerIpSlave);
		if (clientSlave != null) {
			clientSlave.offerPackInfoToPrint(packInfo);
		} else {
			PackInfoManager.getInstance().renewPackInfoPrintFailed(packInfo);
		}
	}

	private void handlePrintSession(PackInfo packInfo) {
		// Set before sending, so getLastPackInfo reflects the item in progress even if the send
		// fails.
		this.lastPackInfo = packInfo;
		byte[] cmdBuf = packInfo.getPrintCmd();
		if ((cmdBuf != null) && (cmdBuf.length > 0)) {
			int status = this.printerClient.sendSessionPackInfo(cmdBuf, packInfo);
			// Status 0 records the print against this printer's host, 1 marks it failed, and 2
			// hands it to the slave printer; any other value leaves the item unreported.
			switch (status) {
			case 1:
				PackInfoManager.getInstance().renewPackInfoPrintFailed(packInfo);
				break;
			case 0:
				packInfo.setPrinterAddress(this.printerClient.getServerHost());
				PackInfoManager.getInstance().recordPrintPackInfo(packInfo);
				break;
			case 2:
				handleInSlavePrinter(packInfo);
			}
		} else {
			// A missing or empty command is marked failed without contacting the printer.
			PackInfoManager.getInstance().renewPackInfoPrintFailed(packInfo);
		}
	}

	private PackInfo takePackInfo() throws InterruptedException {
		PackInfo packInfo = null;
		packInfo = this.packInfoList.take();
		return packInfo;
	}
}
