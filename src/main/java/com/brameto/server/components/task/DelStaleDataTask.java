package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.data.DeleteData;

import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * @ClassName: DelStaleDataTask
 * @Description: Delete expired data
 * 
 * 
 */
public class DelStaleDataTask extends Thread
{

	/**
	 * Deletes database rows older than each configured retention period, checked every thirty
	 * seconds.
	 */
	private static final Logger logger = Logger
			.getLogger(DelStaleDataTask.class);

	// thread sleep time
	private static final int REQUEST_INTERVAL = 30 * 1000;
	// Interval between checking the database time and workstation time
	private static final int DEL_INTERVAL_TIME = 50 * 1000;

	public DelStaleDataTask()
	{
		setName("Del-Stale-Data-Task");
	}

	@Override
	public void run()
	{

		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				deleteOverTimeSortData();
				Thread.sleep(REQUEST_INTERVAL);
			}
			catch (Exception ex)
			{
				if (ex instanceof InterruptedException)
				{
					Thread.currentThread().interrupt();
				}
				LogUtil.LogError(logger,"Catch an exception ["
						+ ex.getMessage() + "]");
			}
		}
	}

	/**
	 * @Title: deleteOverTimeSortData
	 * @Description: Delete expired data
	 * @return: void
	 */
	private void deleteOverTimeSortData()
	{

		try
		{
			Timestamp nowTime = OrderManager.getInstance().getTimestamp();
			if (nowTime == null)
				return;

			long time = nowTime.getTime();
			long IntervalTime = System.currentTimeMillis() - time;
			// doClear runs once no parcel has dropped for 50,000 ms or more.
			if (IntervalTime >= DEL_INTERVAL_TIME)
			{
				doClear();
			}
		}
		catch (Exception ex)
		{
			LogUtil.LogError(logger,"[deleteOverTimeSortData] : Catch an exception ["
					 + ex.getMessage() + "]");
		}
	}

	/**
	 * @Title: doClear
	 * @Description: do clear data older than the configured number of days
	 * @return: void
	 */
	private void doClear()
	{

		List<DeleteData> delDataList = OrderManager.getInstance()
				.getDelDataList();

		for (DeleteData deleteData : delDataList)
		{
			// delete data older than delDays
			int delDays = deleteData.getDelDays();
			// The long literal keeps the multiply from overflowing int, for example 30 days gives
			// 2,592,000,000 ms.
			long delDaysTime = delDays * 24L * 3600 * 1000;
			Timestamp deleteTime = new Timestamp(System.currentTimeMillis()
					- delDaysTime);

			// The cutoff travels on the same object the command reads, and the command writes the
			// deleted count back to it.
			deleteData.setDeleteBeforeTime(deleteTime);

			ICommand commandDelPacketOff = CommandCreator.getInstance()
					.createCommand("DelStaleDataCmd", deleteData);
			SQLCommandExecutor.getInstance().executeCmd(commandDelPacketOff);
			if (deleteData.getDelCount() > 0)
			{
				LogUtil.LogDebug(logger,("Delete "
						+ deleteData.getDelName() + " Data Count : ["
						+ deleteData.getDelCount() + "]"));
			}
		}
	}
}
