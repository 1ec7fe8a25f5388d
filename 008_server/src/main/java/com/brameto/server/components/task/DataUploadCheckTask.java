/*
 * Background thread that every ten minutes runs the DataUploadCheck SQL command with the
 * configured threshold. When UploadFaildCount then exceeds that threshold, it sends an SMS to each
 * configured phone number. A sent-alert counter caps alerts at five per 24-hour window. Once the
 * cap is reached, each cycle only checks whether the window has elapsed and, if it has, restarts
 * the window and clears the counter.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SendAlertMessage;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 检测是否有数据未上传
 *
 */
public class DataUploadCheckTask extends Thread {

	private static final Logger logger = Logger.getLogger(DataUploadCheckTask.class);

	private static final int REQUEST_INTERVAL = 600_000;
	private static final int MessageSendedLimit = 5;
	private String Threshold = "200";
	private Long AlertStartDay;
	private Long CurrentAlertDay;
	/**
	 * This is the window length in seconds, compared in RefreshDateRecord against elapsed
	 * milliseconds divided by 1000.
	 */
	private int OneDaySeconds = 24 * 60 * 60;
	private int MessageSendedCount = 0;
	/**
	 * Zeroed at the start of each check and read after the command runs; nothing in this class
	 * raises it, so an alert depends on code outside the class writing this public field.
	 */
	public int UploadFaildCount = 0;

	public DataUploadCheckTask() {
		initParams();
		setName("Data-Upload-Check-Task");
	}

	private void initParams() {
		this.AlertStartDay = (new Date()).getTime();
		this.CurrentAlertDay = AlertStartDay;
	}

	private void RefreshDateRecord() {
		this.CurrentAlertDay = (new Date()).getTime();
		// Example: a window that started 90,000 seconds ago exceeds 86,400, so it restarts now and
		// five more alerts become possible.
		Long timeSpan = (this.CurrentAlertDay - this.AlertStartDay) / 1000;
		if (timeSpan >= this.OneDaySeconds) {
			this.AlertStartDay = CurrentAlertDay;
			this.MessageSendedCount = 0;
		}
	}

	@Override
	public void run() {
		// doHandleCheckTask catches its own exceptions, so this catch mostly sees an interrupted
		// sleep; restoring the interrupt flag lets the while test end the loop.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				doHandleCheckTask();
				Thread.sleep(REQUEST_INTERVAL);
			} catch (Exception ex) {
				if (ex instanceof InterruptedException)
					Thread.currentThread().interrupt();
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"Catch an exception [" + ex.getMessage() + "]", 2));
			}
		}
	}

	private void doHandleCheckTask() {
		try {
			// The window moves only here, so it is measured from construction or from the last
			// reset, not from the first alert sent.
			if (MessageSendedCount >= MessageSendedLimit) {
				RefreshDateRecord();
				return;
			}
			String SmsPhoneNumberStr = STOCommonParams.getInstance().getSmsPhoneNumber();
			String[] SmsPhoneNumbers = SmsPhoneNumberStr.split(",");
			String SiteCode = STOCommonParams.getInstance().getSiteName();

			SendAlertMessage sendSms = new SendAlertMessage();

			this.Threshold = STOCommonParams.getInstance().getThreshold();
			this.UploadFaildCount = 0;
			ICommand command = CommandCreator.getInstance().createCommand("DataUploadCheck",
					Threshold);
			Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);

			// An alert needs both a true result and a count strictly above the threshold: with 200
			// configured, a count of 201 triggers and 200 does not.
			if (ret && UploadFaildCount > Integer.parseInt(STOCommonParams.getInstance().getThreshold())) {
				boolean flag = false;
				for (String number : SmsPhoneNumbers) {
					String content = UploadFaildCount + "条数据未上传";
					if (sendSms.DoSendMessage(SiteCode, number, content)) {
						flag = true;
						LogUtil.LogDebug(logger, content + " send to : " + number);
					} else {
						LogUtil.LogError(logger, content + " failed to send to : " + number);
					}
				}
				// One successful recipient is enough to count this cycle as one alert, however
				// many numbers received it.
				if (flag) {
					MessageSendedCount++;
				}
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"DataUploadCheckTask Catch an exception [" + ex.getMessage() + "]",
					2));
		}
	}

}
