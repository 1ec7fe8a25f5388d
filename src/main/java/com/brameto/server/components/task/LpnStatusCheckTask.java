/*
 * Every 15 seconds this thread does two passes. First it drops entries older than 12 hours from
 * the shared timestamp map held by OrderManager. Then it runs the FetchLpnExpireInfo command and,
 * for each returned record, sets the matching slot's LPN status to 2 and passes that slot to
 * OrderManager to send its light. Each pass catches and logs its own exceptions at level 2, so a
 * failure in the first pass does not skip the second. The thread ends only when it is interrupted.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.SlotInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @ClassName: LpnStatusCheckTask
 * @Description: Check lpn status task
 * 
 * 
 */
public class LpnStatusCheckTask extends Thread
{

	private static final Logger logger = Logger
			.getLogger(LpnStatusCheckTask.class);

	// thread sleep time
	private static final int REQUEST_INTERVAL = 15 * 1000;

	public LpnStatusCheckTask()
	{
		setName("Lpn-Expire-Time-Task");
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
				doHandleExpireOrderMap();
				doHandleLpnStatusTask();
				Thread.sleep(REQUEST_INTERVAL);
			}
			catch (Exception ex)
			{
				if (ex instanceof InterruptedException)
				{
					// Catching InterruptedException clears the thread's interrupt flag; setting it
					// again makes the while test false, so the thread exits after logging.
					Thread.currentThread().interrupt();
				}
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"Catch an exception [" + ex.getMessage() + "]",
								2));
			}
		}
	}

	/**
	 * @Title: doHandleExpireOrderMap
	 * @Description: Do handle expire OrderMap task
	 * @return: void
	 */
	private void doHandleExpireOrderMap() {
		
		try {
			// Order is too long to wait and be deleted.
			List<String> keyList = new ArrayList<String>();
			// Expired keys are gathered in this first pass and removed in a second one, so the map
			// is never changed while its entry set is being iterated.
			for (Map.Entry<String, Timestamp> entry : OrderManager
					.getInstance().getTaskLpnSkuMap().entrySet()) {
				String key = entry.getKey();
				Timestamp ts = entry.getValue();
				Date dnow = new java.util.Date();
				long nowTicks = dnow.getTime();
				long putTicks = ts.getTime();
				long timeSpan = (nowTicks - putTicks) / 1000;
				// 60 * 60 * 12 = 43200 seconds, or 12 hours. The comparison is strict and the
				// milliseconds are truncated: an entry stored 13 hours ago gives 46800 and is
				// removed, while one stored exactly 12 hours ago is kept.
				if (timeSpan > 60 * 60 * 12) {
					keyList.add(key);
				}
			}

			for (int i = 0; i < keyList.size(); i++) {
				String curKey = keyList.get(i);
				// The key is checked again because the map can change between the two passes.
				if (OrderManager.getInstance().getTaskLpnSkuMap()
						.containsKey(curKey)) {
					OrderManager.getInstance().getTaskLpnSkuMap()
							.remove(curKey);
				}
			}

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"doHandleExpireOrderMap Catch an exception ["
									+ ex.getMessage() + "]",
							2));
		}
	}

	/**
	 * @Title: doHandleLpnStatusTask
	 * @Description: do handle lpn status task
	 * @return: void
	 */
	private void doHandleLpnStatusTask() {
		
		try {

			List<LpnInfo> lpnLists = new LinkedList<LpnInfo>();

			// The command fills lpnLists in place; if the command finds nothing, the list stays
			// empty and no slot is touched.
			ICommand command = CommandCreator.getInstance().createCommand(
					"FetchLpnExpireInfo", lpnLists);
			SQLCommandExecutor.getInstance().executeCmd(command);

			if (lpnLists.size() > 0) {
				for (LpnInfo lpnInfo : lpnLists) {

					handleSlotLight(lpnInfo);
				}
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"doHandleLpnStatusTask Catch an exception ["
									+ ex.getMessage() + "]",
							2));
		}
	}

	/**
	 * @Title: handleSlotLight
	 * @Description: set the slot lpn status and send the slot light to plc
	 * @param lpnInfo
	 * @return: void
	 */
	private void handleSlotLight(LpnInfo lpnInfo) {
		
		try {

			int slot = lpnInfo.getSlot();

			// SlotManager looks up slots by a string id, so the numeric slot from the record is
			// converted first.
			String slotId = String.valueOf(slot);

			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
			// A slot number that SlotManager does not know is skipped without logging.
			if (slotInfo == null)
				return;

			// The status is set before the send, so the slot handed to OrderManager already
			// carries status 2.
			slotInfo.setLpnStatus(2);
			OrderManager.getInstance().senSlotLightoPlc(slotInfo);

		} catch (Exception ex) {

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"handleSlotLight Catch an exception ["
									+ ex.getMessage() + "]",
							2));
		}
	}
}
