package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SendAlertMessage;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * @ClassName: DataUploadCheckTask
 * @Description: Check whether the number of data not uploaded exceeds the upload threshold
 * 
 * 
 */
public class DataUploadCheckTask extends Thread
{
	/**
	 * Polling thread that sends SMS alerts when the count of records not yet uploaded is above the
	 * configured threshold, with at most five alert rounds per rolling day.
	 */
	private static final Logger logger = Logger
			.getLogger(DataUploadCheckTask.class);

	// thread sleep time
	private static final int REQUEST_INTERVAL = 10 * 60 * 1000;

	// Maximum number of alarm messages sent on the same day
	private static final int MessageSendedLimit = 5;

	
	/**
	 * Overwritten from the common params on every check, so this initial value only applies until
	 * the first check runs.
	 */
	private String Threshold = "200";

	// alert start day
	private Long AlertStartDay;

	// current alert day
	private Long CurrentAlertDay;

	// The number of seconds from the beginning to the end of a day
	private int OneDaySeconds = 86400;

	// Number of short messages sent per day
	private int MessageSendedCount = 0;

	public int UploadFaildCount = 0;

	public DataUploadCheckTask()
	{
		this.initParams();
		setName("Data-Upload-Check-Task");
	}

	private void initParams() {
		
		// The daily window starts at construction time, not at midnight, so "one day" is a rolling
		// 86400-second span.
		AlertStartDay = new Date().getTime();
		CurrentAlertDay = AlertStartDay;
	}
	
	/**
	 * Update the time record when the number of text messages is reached
	 */
	private void RefreshDateRecord() {
		
		//Renew every new day
		CurrentAlertDay = new Date().getTime();
		// Milliseconds to whole seconds, for example 90,000,000 ms gives 90,000 s, which is past
		// one day and resets the counter.
		Long timeSpan = (CurrentAlertDay - AlertStartDay) / 1000;
		if (timeSpan >= OneDaySeconds) {
			AlertStartDay = CurrentAlertDay;
			MessageSendedCount = 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{

		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				doHandleCheckTask();
				// Waits ten minutes between passes until interrupted.
				Thread.sleep(REQUEST_INTERVAL);
			}
			catch (Exception ex)
			{
				// Restores the interrupt flag so the while condition sees it and the thread exits
				// after logging.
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
	 * @Title: doHandleCheckTask
	 * @Description: Do handle check task
	 * @return: void
	 */
	private void doHandleCheckTask() {
		
		try {

			// After sending 5 texts, don't send
			if (MessageSendedCount >= MessageSendedLimit) {
				// The window is only rolled while the limit is reached, so the day start can lag
				// well behind the last reset.
				RefreshDateRecord();
				return;
			}

			String SmsPhoneNumberStr = LuolaiCommonParams.getInstance()
					.getSmsPhoneNumber();
			// A comma-separated list; an empty setting yields one empty number, which is still
			// attempted.
			String[] SmsPhoneNumbers = SmsPhoneNumberStr.split(",");

			String SiteCode = LuolaiCommonParams.getInstance().getSiteName();

			SendAlertMessage sendSms = new SendAlertMessage();

			Threshold = LuolaiCommonParams.getInstance().getThreshold();

			// Reset before the command runs, so it must fill this public field; a stale value from
			// the last pass would otherwise trigger an alert.
			UploadFaildCount = 0;

			ICommand command = CommandCreator.getInstance().createCommand(
					"DataUploadCheck", Threshold);

			Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
			// A non-numeric threshold throws NumberFormatException here, which the outer catch
			// logs, and no message is sent.
			if (ret && UploadFaildCount > Integer.parseInt(LuolaiCommonParams
					.getInstance().getThreshold())) {

				// One alert round counts toward the daily limit if at least one recipient received
				// it, no matter how many failed.
				boolean flag = false;
				for (String number : SmsPhoneNumbers) {

					String content = UploadFaildCount + "条数据未上传";

					if (sendSms.DoSendMessage(SiteCode, number, content)) {

						flag = true;
						LogUtil.LogDebug(logger, (content + " send to : " + number));
					} else {

						LogUtil.LogError(logger, (content
								+ " failed to send to : " + number));
					}
				}

				// Refresh the number of texts that have been sent today
				if (flag)
					MessageSendedCount++;
			}

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"DataUploadCheckTask Catch an exception [" + ex.getMessage()
									+ "]", 2));
		}
	}
}
