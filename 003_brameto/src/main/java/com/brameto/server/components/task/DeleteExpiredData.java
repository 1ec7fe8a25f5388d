package com.brameto.server.components.task;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.FtpUtils;
import com.brameto.server.controllers.data.SlotManager;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * @ClassName: DeleteExpiredData
 * @Description: Delete expired data
 * 
 */
public class DeleteExpiredData extends Thread
{

	/**
	 * Thread meant to remove FTP picture folders older than the expiry days; run only sleeps and
	 * never calls the delete task.
	 */
	private static final Logger logger = Logger
			.getLogger(DeleteExpiredData.class);

	// thread sleep time
	private static final int REQUEST_INTERVAL = (int) 20 * 60 * 1000;
	// Minimum time interval from last command to cleanup operation
	private static final int spareTime = (int) 20 * 60 * 1000;

	private int ExpireDay;

	public DeleteExpiredData()
	{
		setName("Delete-Expired-Data-Task");
	}

	@Override
	public void run()
	{

		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				Thread.sleep(REQUEST_INTERVAL);
			}
			catch (Exception ex)
			{
				if (ex instanceof InterruptedException)
				{
					Thread.currentThread().interrupt();
				}

				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger), "Catch an exception ["
								+ ex.getMessage() + "]", 2));
			}
		}
	}

	/**
	 * @Title: doHandleDeleteTask
	 * @Description: Delete expired directories on the ftp server
	 * @return: void
	 */
	@SuppressWarnings("unused")
	private void doHandleDeleteTask() {
		
		try {

			long currentTime = new Date().getTime();

			// No FTP server configured means there is nothing to clean.
			if (LuolaiCommonParams.getInstance().getServerFtpUrl().isEmpty())
				return; // no deleting operation
		
			// Skips while the sorter was active in the last twenty minutes, so cleanup only runs
			// when the line is idle.
			if (currentTime - SlotManager.getInstance().LastPacketOffTime < spareTime)
				return; // Insufficient interval between two commands

			FtpUtils ftpUtils = new FtpUtils();

			// Check the last day, it needs to be refreshed every time
			ExpireDay = Integer.parseInt(LuolaiCommonParams.getInstance()
					.getPictureExpire());

			Long NowTimeLong = new Date().getTime();
			// 1000L makes the product long; with int math, 25 days would overflow past
			// Integer.MAX_VALUE.
			Long DeadLine = NowTimeLong - ExpireDay * 24 * 60 * 60 * 1000L;

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd-HH");

			String deadTime = simpleDateFormat.format(new Date(DeadLine));

			// The pattern fixes four parts: year, month, day, hour.
			String[] tempTimeStr = deadTime.split("-");
			String tempYear = tempTimeStr[0];
			String tempMonth = tempTimeStr[1];
			String tempDay = tempTimeStr[2];
			String tempHour = tempTimeStr[3];

			FTPFile[] files = null;

			// Month must be compared
			DoDeleteFiles(ftpUtils, files, tempYear, tempMonth);
			// The day must be compared
			DoDeleteFiles(ftpUtils, files,
					tempYear + "/" + Integer.parseInt(tempMonth), tempDay);
			// The hour must be compared
			DoDeleteFiles(
					ftpUtils,
					files,
					tempYear + "/" + Integer.parseInt(tempMonth) + "/"
							+ Integer.parseInt(tempDay), tempHour);

			// Time cost of the deletion
			Long Delay = (new Date().getTime() - NowTimeLong) / 1;

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Delete completed! Time cost is: " + Delay,
							3));

		} catch (Exception ex) {

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Delete Expired Date.doHandlerDeleteTask: Catch an exception ["
									+ ex.getMessage() + "]",
							2));
		}
	}

	/**
	 * @Title: DoDeleteFiles
	 * @Description: Delete file operation
	 * @param ftpUtils
	 * @param files
	 * @param listFiles
	 * @param timeCompare
	 * @return: void
	 */
	private void DoDeleteFiles(FtpUtils ftpUtils, FTPFile[] files,
			String listFiles, String timeCompare) {
		
		try {

			// Each call opens and closes its own connection for listing; removal goes through
			// FtpUtils afterwards.
			ftpUtils.initFtpClient();
			files = ftpUtils.ftpClient.listFiles(listFiles);
			ftpUtils.ftpClient.disconnect();

			// The directory structure: year/month/day/hour
			for (FTPFile file : files) {

				// Entry names must be numeric; a non-numeric name throws, and the catch abandons
				// the rest of that folder.
				if (Integer.parseInt(file.getName()) < Integer
						.parseInt(timeCompare)) {

					ftpUtils.RemoveDir(listFiles + "/" + file.getName());
				}
			}
		} catch (Exception ex) {

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"DeleteExpiredDate.DoDeleteFiles:Catch an exception(DirName:"
									+ listFiles + ") [" + ex.getMessage() + "]",
							2));
		}
	}
}
