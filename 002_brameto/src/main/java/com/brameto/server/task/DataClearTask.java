/*
 * Background thread that purges old sort records when the current hour equals a configured hour.
 * Every 30 seconds run() calls deleteOverTimeSortData, which takes the current time from
 * SortProtocolCreator and compares its hour with the delete hour from SorterParams. On a match,
 * doClearData runs three SQL delete commands in a fixed order: packet-off, then packet-on, then
 * scanned info. Each delete removes rows older than the configured number of retention days, and
 * the deleted-row count is read back from the DeleteData object passed into the command.
 */
package com.brameto.server.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.DeleteData;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class DataClearTask extends Thread {
	private static final Logger logger = Logger.getLogger(DataClearTask.class);
	/**
	 * This is the pause between checks in milliseconds. Because a check every 30 seconds lands
	 * inside the matching hour many times, doClearData runs on each of those passes.
	 */
	private static final int REQUEST_INTERVAL = 30000;

	public DataClearTask() {
		setName("Data-Clear-Task");
	}

	/**
	 * Each step computes its own cutoff from the clock at the moment it runs, so the three cutoffs
	 * can differ slightly.
	 */
	public void doClearData() {
		doClearPacketOff();
		doClearPacketOn();
		doClearScannedInfo();
	}

	@Override
	public void run() {
		// An interrupt during the sleep is caught below and the flag is restored, so this
		// condition then ends the thread.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				deleteOverTimeSortData();				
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

	private void deleteOverTimeSortData() {
		try {
			//得到现在的接口时间
			Timestamp nowTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
			// Timestamp.toString gives the date and time followed by a fractional second.
			// parse(String) stops after the seconds and ignores the rest, so the fraction causes
			// no ParseException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = nowTime.toString();
			Date date = sdf.parse(time);
			// This is the hour of day, 0 to 23, in the JVM default time zone. The match is exact,
			// so a delete hour outside that range never triggers a clear.
			int hour = date.getHours();
			int deleteDataTime = SorterParams.getInstance().getDeleteDataTime();
			if(hour == deleteDataTime){
				doClearData();
			}
			 
		} catch (ParseException ex) {
			LogUtil.LogError(logger, "[deleteOverTimeSortData] : Catch an exception ["
					+ ex.getMessage() + "]");
		}
	}
	
	private void doClearPacketOff() {		
		int restoreDays = SorterParams.getInstance().getRestoreDaysData();
		// The 24L forces long arithmetic so that large day counts do not overflow int. For
		// example, 7 days gives 604,800,000 ms, and rows older than now minus that amount are
		// deleted.
		long restoreTime = restoreDays * 24L * 3600 * 1000;
		Timestamp deleteTime = new Timestamp(
				System.currentTimeMillis() - restoreTime);

		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);
		ICommand commandDelPacketOff = CommandCreator.getInstance().createCommand(
				"DelPacketOffCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelPacketOff);

		// The executed command fills in getDelCount. A count of zero is not logged.
		if (deleteData.getDelCount() > 0) {
			LogUtil.LogDebug(logger, "Delete Packet Off Data Count : ["
					+ deleteData.getDelCount() + "]");
		}
	}

	private void doClearPacketOn() {
		int restoreDays = SorterParams.getInstance().getRestoreDaysData();
		// Same cutoff rule as doClearPacketOff, computed again from the current clock.
		long restoreTime = restoreDays * 24L * 3600 * 1000;
		Timestamp deleteTime = new Timestamp(
				System.currentTimeMillis() - restoreTime);

		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);
		ICommand commandDelPacketOff = CommandCreator.getInstance().createCommand(
				"DelPacketOnCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelPacketOff);

		if (deleteData.getDelCount() > 0) {
			LogUtil.LogDebug(logger, "Delete Packet On Data Count : ["
					+ deleteData.getDelCount() + "]");
		}
	}

	private void doClearScannedInfo() {
		int restoreDays = SorterParams.getInstance().getRestoreDaysData();
		long restoreTime = restoreDays * 24L * 3600 * 1000;
		Timestamp deleteTime = new Timestamp(
				System.currentTimeMillis() - restoreTime);

		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);
		// Same cutoff rule again, applied to scanned-info rows through DelScannedInfoCmd.
		ICommand commandDelPacketOff = CommandCreator.getInstance().createCommand(
				"DelScannedInfoCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelPacketOff);

		if (deleteData.getDelCount() > 0) {
			LogUtil.LogDebug(logger, "Delete Scanned Data Count : ["
					+ deleteData.getDelCount() + "]");
		}
	}
}
