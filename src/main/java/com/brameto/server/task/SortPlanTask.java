/*
 * Polls a web service for the sort plan, but only while the machine is stopped and a plan is
 * wanted. The plan list from SortPlanManager is emptied, filled by the web command, and, if
 * anything arrived, written to the database in place of the previous table contents.
 */
package com.brameto.server.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortPlanManager;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortPlanItem;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 分拣计划
 *
 */
public class SortPlanTask extends Thread {
	private static final Logger logger = Logger.getLogger(SortPlanTask.class);

	// Net Interval
	private static final int REQUEST_INTERVAL = 1000;

	public SortPlanTask() {
		this.setName("Sort-Plan-Task");
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				Boolean machineStopped = SorterParams.getInstance().isMachineStopped();
				Boolean needSortPlan = SorterParams.getInstance().isNeedSortPlan();

				if (needSortPlan && machineStopped) {
					updateSortPlan();
				}

				int sortPlanRequestTime = SorterParams.getInstance().getSortPlanRequestTime();
				// The poll interval is configured in seconds, e.g. 5 gives 5000 ms; the flags are
				// still checked every interval even when no update is made.
				long intervalTime = sortPlanRequestTime * 1000;
				Thread.sleep(intervalTime);

			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	private void updateSortPlan() {
		try {
			List<SortPlanItem> sortPlanItems = SortPlanManager.getInstance().getSortPlanItems();
			// Clearing first means an empty list after the web call shows that nothing was
			// received.
			sortPlanItems.clear();

			ICommand command = CommandCreator.getInstance().createCommand("WebSortPlanCmd", sortPlanItems);
			WebCommandExecutor.getInstance().executeCmd(command);

			if (sortPlanItems.size() > 0) {
				// Truncating before recording replaces the stored plan; with no items the old
				// table is kept.
				command = CommandCreator.getInstance().createCommand("TruncateTableCmd", "tt_sort_plan_info");
				SQLCommandExecutor.getInstance().executeCmd(command);

				command = CommandCreator.getInstance().createCommand("RecordSortPlanCmd", sortPlanItems);
				SQLCommandExecutor.getInstance().executeCmd(command);
			}

		} catch (Exception ex) {
			LogUtil.LogError(logger, "Catch an exception in updateSortPlan [" + ex.getMessage() + "]");
		}
	}

}
