/*
 * Uploads one dropped packet record per pass, roughly once a second. A SQL command fills a
 * SortInfo, the record is wrapped in a SortResult with its box code and slot id and sent by a web
 * command, and a renew command stores the result and a raised upload count.
 */
package com.brameto.server.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortResult;

import org.apache.log4j.Logger;

public class SortResultOfferTask extends Thread {
	private static final Logger logger = Logger.getLogger(SortResultOfferTask.class);

	// Net Interval
	private static final int REQUEST_INTERVAL = 1000;

	public SortResultOfferTask() {
		this.setName("Sort-Result-Offer-Task");
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				// 上传该机数据
				this.uploadSortResult();

				Thread.sleep(SortResultOfferTask.REQUEST_INTERVAL);

			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	private Boolean uploadSortResult() {
		Boolean ret = false;

		SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
		ICommand command = CommandCreator.getInstance().createCommand("FetchPacketOffCmd", sortInfo);

		ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (!ret) {
			return ret;
		}

		int droppedSlotId = sortInfo.getDroppedSlotId();
		String slotId = String.valueOf(droppedSlotId);
		// Records dropped into a trash slot or a slot unknown to SlotManager are returned early,
		// so they are neither sent nor renewed.
		if (SlotManager.getInstance().checkSlotIsTrash(slotId)) {
			return ret;
		}

		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
		if (slotInfo == null) {
			return ret;
		}

		SortResult sortResult = new SortResult();
		sortResult.setBoxCode(sortInfo.getBoxCode());
		sortResult.setSlotId(slotId);

		sortResult.getSortInfos().add(sortInfo);
		
		// The count rises on every attempt, e.g. 0 becomes 1, while the flag becomes 1 only when
		// the web call succeeds and 0 otherwise.
		int uploadNum = sortInfo.getUploadNum();
		uploadNum = uploadNum + 1;
		
		command = CommandCreator.getInstance().createCommand("WebSortResultCmd", sortResult);
		ret = WebCommandExecutor.getInstance().executeCmd(command);
		if (ret) {
			sortInfo.setUploadFlag(1);
		}else{
			sortInfo.setUploadFlag(0);
		}
		sortInfo.setUploadNum(uploadNum);

		command = CommandCreator.getInstance().createCommand("RenewSortResultCmd", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);

		// The return value is the web outcome, or the fetch result on early exits; run ignores it.
		return ret;
	}

}
