/*
 * Uploads one pending box pack record per pass, roughly once a second: a SQL command fills a fresh
 * BoxInfo, a web command sends it, and a renew command writes the outcome back.
 */
package com.brameto.server.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.BoxInfo;

import org.apache.log4j.Logger;

public class BoxPackOfferTask extends Thread {
	private static final Logger logger = Logger.getLogger(BoxPackOfferTask.class);

	// Net Interval
	private static final int REQUEST_INTERVAL = 1000;

	public BoxPackOfferTask() {
		this.setName("Box-Pack-Offer-Task");
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				this.getUploadBoxInfo();

				Thread.sleep(BoxPackOfferTask.REQUEST_INTERVAL);

			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	private void getUploadBoxInfo() {
		BoxInfo boxInfo = new BoxInfo();
		ICommand command = CommandCreator.getInstance().createCommand("FetchBoxPackCmd", boxInfo);

		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (!ret) {
			return;
		}

		// No box code means the fetch found nothing to upload, so nothing is sent or written back.
		if (boxInfo.getBoxCode() == null || boxInfo.getBoxCode().equals("")) {
			return;
		}

		// The attempt count rises before sending, e.g. 2 becomes 3, and the flag is set to 1 first
		// so the record carries that value unless the web call fails.
		int uploadNum = boxInfo.getUploadNum();
		uploadNum = uploadNum + 1;
		boxInfo.setUploadNum(uploadNum);
		boxInfo.setUploadFlag(1);

		command = CommandCreator.getInstance().createCommand("WebBoxPackCmd", boxInfo);
		ret = WebCommandExecutor.getInstance().executeCmd(command);
		if (!ret) {
			boxInfo.setUploadFlag(0);
		}

		// The record is renewed whether or not the upload worked, so a failure is stored with flag
		// 0 and the higher count.
		command = CommandCreator.getInstance().createCommand("RenewBoxPackCmd", boxInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

}
