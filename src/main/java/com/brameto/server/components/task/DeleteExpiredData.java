/*
 * Background thread that every twenty minutes deletes FTP picture directories older than the
 * configured number of days. The tree is treated as year, month, day and hour folders with numeric
 * names. The cutoff time is formatted into those four parts, and DoDeleteFiles prunes each level
 * below the cutoff. A run is skipped when no FTP URL is configured or when STOSlotManager's last
 * packet-off happened less than twenty minutes ago.
 */
package com.brameto.server.components.task;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.FtpUtils;
import com.brameto.server.controllers.sto.STOCommonParams;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * 删除超过保存时间的图片文件
 *
 */
public class DeleteExpiredData extends Thread {

	private static final Logger logger = Logger.getLogger(DeleteExpiredData.class);

	private static final int REQUEST_INTERVAL = 1_200_000;
	/**
	 * Quiet period of 20 minutes, in milliseconds, that must pass after LastPacketOffTime before
	 * deletion runs.
	 */
	private static final int spareTime = 1_200_000;
	private int ExpireDay;

	public DeleteExpiredData() {
		setName("Delete-Expired-Data-Task");
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				doHandleDeleteTask();
				Thread.sleep(REQUEST_INTERVAL);
			} catch (Exception ex) {
				if (ex instanceof InterruptedException)
					Thread.currentThread().interrupt();
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"Catch an exception [" + ex.getMessage() + "]", 2));
			}
		}
	}

	private void doHandleDeleteTask() {
		try {
			long currentTime = (new Date()).getTime();
			if (STOCommonParams.getInstance().getServerFtpUrl().isEmpty()) {
				return;
			} else if (currentTime - STOSlotManager.getInstance().LastPacketOffTime < spareTime) {
				return;
			}
			FtpUtils ftpUtils = new FtpUtils();
			this.ExpireDay = Integer.parseInt(STOCommonParams.getInstance().getPictureExpire());
			Long NowTimeLong = (new Date()).getTime();
			// ExpireDay * 24 * 60 * 60 is computed in int and only then multiplied by 1000L; 7
			// days gives 604,800 seconds and then 604,800,000 ms.
			Long DeadLine = NowTimeLong - this.ExpireDay * 24 * 60 * 60 * 1000L;
			String deadTime = new SimpleDateFormat("yyyy-MM-dd-HH")
					.format(new Date(DeadLine.longValue()));

			// Splitting the yyyy-MM-dd-HH text yields four zero-padded parts. Month and day are
			// reparsed below so path segments have no leading zero; for example, a cutoff month of
			// 03 becomes folder 3.
			String[] tempTimeStr = deadTime.split("-");

			String tempYear = tempTimeStr[0];
			String tempMonth = tempTimeStr[1];
			String tempDay = tempTimeStr[2];
			String tempHour = tempTimeStr[3];

			FTPFile[] files = null;

			// Four levels are pruned in turn: years before the cutoff year, months before the
			// cutoff month within its year, days before the cutoff day within that month, and
			// hours before the cutoff hour within that day.
			DoDeleteFiles(ftpUtils, files, ".", tempYear);
			DoDeleteFiles(ftpUtils, files, tempYear, tempMonth);
			DoDeleteFiles(ftpUtils, files, tempYear + "/" + Integer.parseInt(tempMonth), tempDay);
			DoDeleteFiles(ftpUtils, files,
					tempYear + "/" + Integer.parseInt(tempMonth) + "/" + Integer.parseInt(tempDay),
					tempHour);

			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Delete completed! Time cost is: " + ((new Date()).getTime() - NowTimeLong),
					3));
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Delete Expired Date.doHandlerDeleteTask: Catch an exception [" + ex.getMessage()
							+ "]",
					2));
		}
	}

	/**
	 * Connects, lists the directory, disconnects, then removes every entry whose name, read as an
	 * integer, is below timeCompare; comparing as numbers keeps 9 below 10. A non-numeric name
	 * throws, which ends this level's loop and is logged with the directory name, while later
	 * levels still run.
	 */
	private void DoDeleteFiles(FtpUtils ftpUtils, FTPFile[] files, String listFiles,
			String timeCompare) {
		try {
			ftpUtils.initFtpClient();
			files = ftpUtils.ftpClient.listFiles(listFiles);
			ftpUtils.ftpClient.disconnect();
			for (FTPFile file : files) {
				if (Integer.parseInt(file.getName()) < Integer.parseInt(timeCompare)) {
					ftpUtils.RemoveDir(listFiles + "/" + file.getName());
				}
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"DeleteExpiredDate.DoDeleteFiles:Catch an exception(DirName:" + listFiles + ") ["
							+ ex.getMessage() + "]",
					2));
		}
	}

}
