/*
 * Deletes stored sort data older than configured retention periods, once the local hour matches
 * the configured delete hour. The thread checks every thirty seconds, so during that hour the
 * whole clearing pass repeats about 120 times. Each clearing step builds a DeleteData with a
 * cut-off timestamp, runs a named SQL delete command with it, and reads back a deleted count so it
 * can log any non-zero result.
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
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class DataClearTask extends Thread {
	private static final Logger logger = Logger.getLogger(DataClearTask.class);

	// Net Interval
	private static final int REQUEST_INTERVAL = 30000;

	public DataClearTask() {
		this.setName("Data-Clear-Task");
	}

	/**
	 * A runtime exception from one step is not caught in this class below run, so it skips the
	 * steps after it until the next pass.
	 */
	public void doClearData() {
		this.doClearPacketOff();
		this.doClearSlotPack();
		this.doClearBoxInfo();
		this.doClearPacketOn();
		this.doClearScannedInfo();
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {

				this.deleteOverTimeSortData();

				Thread.sleep(DataClearTask.REQUEST_INTERVAL);

			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	private void deleteOverTimeSortData() {
		try {
			Timestamp nowTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = nowTime.toString();
			// Timestamp.toString adds fractional seconds beyond the pattern's end; parse(String)
			// stops where the pattern ends and ignores them.
			Date date = format1.parse(time);

			// Only the hour of day is compared, e.g. a delete time of 3 matches any moment from
			// 03:00:00 to 03:59:59.
			int hour = date.getHours();
			int deleteDataTime = SorterParams.getInstance().getDeleteDataTime();

			if (hour == deleteDataTime) {
				this.doClearData();
			}
		} catch (ParseException ex) {
			LogUtil.LogError(logger, "[deleteOverTimeSortData] : Catch an exception [" + ex.getMessage() + "]");
		}
	}

	private void doClearBoxInfo() {
		int restoreDays = SorterParams.getInstance().getRestoreDaysBoxInfo();

		// The 24L makes the product long: 30 days is 2,592,000,000 ms, which would overflow an
		// int. This step subtracts fixed 24-hour days from the clock, while the other steps use
		// Calendar, which counts calendar days.
		long restoreTime = restoreDays * 24L * 3600 * 1000;
		Timestamp deleteTime = new Timestamp(System.currentTimeMillis() - restoreTime);
		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);

		ICommand commandDelBoxInfo = CommandCreator.getInstance().createCommand("DelBoxInfoCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelBoxInfo);

		int delCount = deleteData.getDelCount();
		if (delCount > 0) {
			LogUtil.LogDebug(logger, "Delete Box Info Data Count : [" + deleteData.getDelCount() + "]");
		}
	}

	private void doClearPacketOff() {
		int restoreDays = SorterParams.getInstance().getRestoreDaysPacketOff();

		Calendar now = Calendar.getInstance();
		// Moving the date back by restoreDays gives the cut-off; with 7, the cut-off is seven days
		// before now.
		now.add(Calendar.DATE, 0 - restoreDays);
		Timestamp deleteTime = new Timestamp(now.getTimeInMillis());

		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);

		ICommand commandDelPacketOff = CommandCreator.getInstance().createCommand("DelPacketOffCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelPacketOff);

		// The count is read back from the DeleteData handed to the command; nothing is logged when
		// it is zero.
		int delCount = deleteData.getDelCount();
		if (delCount > 0) {
			LogUtil.LogDebug(logger, "Delete Packet Off Data Count : [" + deleteData.getDelCount() + "]");
		}
	}

	private void doClearPacketOn() {
		int restoreDays = SorterParams.getInstance().getRestoreDaysPacketOff();

		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, 0 - restoreDays);
		Timestamp deleteTime = new Timestamp(now.getTimeInMillis());

		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);

		ICommand commandDelPacketOff = CommandCreator.getInstance().createCommand("DelPacketOnCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelPacketOff);

		int delCount = deleteData.getDelCount();
		if (delCount > 0) {
			LogUtil.LogDebug(logger, "Delete Packet On Data Count : [" + deleteData.getDelCount() + "]");
		}
	}

	private void doClearScannedInfo() {
		int restoreDays = SorterParams.getInstance().getRestoreDaysPacketOff();

		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, 0 - restoreDays);
		Timestamp deleteTime = new Timestamp(now.getTimeInMillis());

		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);

		ICommand commandDelPacketOff = CommandCreator.getInstance().createCommand("DelScannedInfoCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelPacketOff);

		int delCount = deleteData.getDelCount();
		if (delCount > 0) {
			LogUtil.LogDebug(logger, "Delete Scanned Data Count : [" + deleteData.getDelCount() + "]");
		}
	}

	private void doClearSlotPack() {
		// Uses its own slot-pack retention setting.
		int restoreDays = SorterParams.getInstance().getRestoreDaysSlotPack();

		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, 0 - restoreDays);
		Timestamp deleteTime = new Timestamp(now.getTimeInMillis());

		DeleteData deleteData = new DeleteData();
		deleteData.setDeleteBeforeTime(deleteTime);

		ICommand commandDelBoxInfo = CommandCreator.getInstance().createCommand("DelSlotPackCmd", deleteData);
		SQLCommandExecutor.getInstance().executeCmd(commandDelBoxInfo);

		int delCount = deleteData.getDelCount();
		if (delCount > 0) {
			LogUtil.LogDebug(logger, "Delete Slot Pack Data Count : [" + deleteData.getDelCount() + "]");
		}
	}

}
