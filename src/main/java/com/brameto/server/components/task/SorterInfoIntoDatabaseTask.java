/*
 * Buffers scan, pack-on and dropped SortInfo records in three unbounded queues filled through
 * offer methods, and runs a thread that writes them to the database through CommandCreator and
 * SQLCommandExecutor. Each pass takes at most one entry from each queue, in the order scan,
 * pack-on, dropped, so one busy queue cannot starve the others. A scan entry becomes one
 * "YundaScanned" command. A pack-on entry becomes "YundaPacketOn" then "YundaPacketOnDay", and a
 * dropped entry "YundaPacketOff" then "YundaPacketOffWeek". A fourth store, a map keyed by YdStId,
 * is filled and exposed here but not read by this class.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SortInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class SorterInfoIntoDatabaseTask extends Thread {

	private final static Logger logger = Logger.getLogger(SorterInfoIntoDatabaseTask.class);
	private final BlockingQueue<SortInfo> scanInfoQueue;
	private final BlockingQueue<SortInfo> packOnInfoQueue;
	private final BlockingQueue<SortInfo> DroppedInfoQueue;
	private final ConcurrentHashMap<String, SortInfo> saveSortResultMap;

	public SorterInfoIntoDatabaseTask() {
		this.scanInfoQueue = new LinkedBlockingQueue<SortInfo>();
		this.packOnInfoQueue = new LinkedBlockingQueue<SortInfo>();
		this.DroppedInfoQueue = new LinkedBlockingQueue<SortInfo>();
		this.saveSortResultMap = new ConcurrentHashMap<String, SortInfo>();
	}

	/**
	 * Keyed by getYdStId, so a record with the same id replaces the earlier one; a null id makes
	 * ConcurrentHashMap throw NullPointerException.
	 */
	public void addSortResultMap(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		saveSortResultMap.put(sortInfo.getYdStId(), sortInfo);
	}

	/**
	 * Null records are dropped because the queues reject null.
	 */
	public void offerScanInfoQueue(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		this.scanInfoQueue.offer(sortInfo);
	}

	public void offerPackOnInfoQueue(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		this.packOnInfoQueue.offer(sortInfo);
	}

	public void offerDroppedInfoQueue(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		this.DroppedInfoQueue.offer(sortInfo);
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// Each handler catches its own exceptions, so a failure in one queue still lets
				// the other two run in the same pass.
				handlerScanInfoIntoDatabase();
				handlerPackOnIntoDatabase();
				handlerDroppedInfoIntoDatabase();
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LoggerExecutor.getInstance()
				.execute(
				new LogTask(new Log4jLogger(logger), "[ScanInfoTask.run] Catch an exception [" + ex.getMessage() + "]",2)
				);

			}
		}
	}

	private void handlerDroppedInfoIntoDatabase() {
		try {
			// The size check keeps take from blocking when the queue is empty, which would stall
			// the other two queues.
			if (DroppedInfoQueue.size() > 0) {
				SortInfo sortInfo = DroppedInfoQueue.take();
				restoreYundaPacketOff(sortInfo);
			}
		} catch (Exception ex) {
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LoggerExecutor.getInstance()
			.execute(
			new LogTask(new Log4jLogger(logger), "[SorterInfoIntoDatabaseTask.handlerDroppedInfoIntoDatabase] Catch an exception [" + ex.getMessage() + "]",2)
			);
		}
	}

	/**
	 * The two commands run in sequence and neither result is checked, so the second still runs if
	 * the first returns false; an exception from the first skips the second.
	 */
	private void restoreYundaPacketOff(SortInfo sortInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("YundaPacketOff", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
		command = CommandCreator.getInstance().createCommand("YundaPacketOffWeek", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	private void handlerPackOnIntoDatabase() {
		try {
			if (packOnInfoQueue.size() > 0) {
				SortInfo sortInfo = packOnInfoQueue.take();
				restoreYundaPacketOn(sortInfo);
			}
		} catch (Exception ex) {
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LoggerExecutor.getInstance()
			.execute(
			new LogTask(new Log4jLogger(logger), "[SorterInfoIntoDatabaseTask.handlerPackOnIntoDatabase] Catch an exception [" + ex.getMessage() + "]",2)
			);
		}
	}

	/**
	 * Same two-step pattern as the dropped path: YundaPacketOn then YundaPacketOnDay, with results
	 * ignored.
	 */
	private void restoreYundaPacketOn(SortInfo sortInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("YundaPacketOn", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
		command = CommandCreator.getInstance().createCommand("YundaPacketOnDay", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	private void handlerScanInfoIntoDatabase() {
		try {
			if (scanInfoQueue.size() > 0) {
				SortInfo sortInfo = scanInfoQueue.take();
				restoreYundaScannedInfo(sortInfo);
			}
		} catch (Exception ex) {
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LoggerExecutor.getInstance()
			.execute(
			new LogTask(new Log4jLogger(logger), "[SorterInfoIntoDatabaseTask.handlerScanInfoIntoDatabase] Catch an exception [" + ex.getMessage() + "]",2)
			);

		}
	}

	private void restoreYundaScannedInfo(SortInfo sortInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("YundaScanned", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	/**
	 * The getters return the live queues and map, so callers can add or remove entries that this
	 * thread then sees.
	 */
	public BlockingQueue<SortInfo> getScanInfoQueue() {
		return scanInfoQueue;
	}

	public BlockingQueue<SortInfo> getPackOnInfoQueue() {
		return packOnInfoQueue;
	}

	public BlockingQueue<SortInfo> getDroppedInfoQueue() {
		return DroppedInfoQueue;
	}

	public ConcurrentHashMap<String, SortInfo> getSaveSortResultMap() {
		return saveSortResultMap;
	}
}
