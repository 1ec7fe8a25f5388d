/*
 * Consumer thread that restores record data handed in by other threads: offerRestoreDataToQueue
 * enqueues onto an unbounded queue, and the run loop takes items one at a time, logs each name,
 * and calls its restoreData.
 */
package com.brameto.server.task;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.IRecordData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class DataRestoreTask extends Thread {
	private static final Logger logger = Logger.getLogger(DataRestoreTask.class);

	private final BlockingQueue<IRecordData> restoreDataQueue = new LinkedBlockingQueue<IRecordData>();

	public DataRestoreTask() {
		this.setName("Data-Resotre-Task");
	}

	public void offerRestoreDataToQueue(IRecordData sorterData) {
		// The null check is needed because LinkedBlockingQueue rejects null elements with a
		// NullPointerException.
		if (sorterData == null) {
			return;
		}

		restoreDataQueue.offer(sorterData);
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				this.doRestoreData();
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	protected void doRestoreData() throws InterruptedException {
		// take blocks while the queue is empty; an interrupt here ends the run loop.
		IRecordData toRecordData = restoreDataQueue.take();
		if (toRecordData != null) {
			LogUtil.LogError(logger,
					"[DataRestoreTask.doRestoreData] Start to restore : [" + toRecordData.getRecordDataName() + "]");
			toRecordData.restoreData();
		}
	}

}
