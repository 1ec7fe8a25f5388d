/*
 * Every 10 seconds this thread runs the FetchModeCmd command with an empty string argument and
 * logs when it returns false. It then passes each slot's SlotInfo to SlotManager.initSlotStatus.
 * Each step catches and logs its own exceptions, so a failed mode fetch still lets the slot pass
 * run.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;

/**
 * @ClassName: PollModeTask
 * @Description: find mode server task
 * 
 * 
 */
public class PollModeTask extends Thread
{

	private static final Logger logger = Logger.getLogger(PollModeTask.class);
	/* poll request log info time */
	private static final int POLL_TIME = 10 * 1000;

	private String platId;
	private String spare;
	public PollModeTask()
	{
		setName("Poll-Mode-Info-Task");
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

				FetchMode(platId);
				FetchLockMode();
				Thread.sleep(POLL_TIME);
			}
			catch (Exception ex)
			{
				if (ex instanceof InterruptedException)
				{
					// Setting the interrupt flag again after a caught InterruptedException makes
					// the while test fail, so the thread stops.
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
	 * @Title: FetchMode
	 * @Description: Fetch mode
	 * @param platId
	 * @return: void
	 */
	private void FetchMode(String platId) {
		try {
			ICommand command = CommandCreator.getInstance().createCommand(
					"FetchModeCmd", "");
			Boolean ret = SQLCommandExecutor
					.getInstance().executeCmd(command);
			// A false result is logged as a failed mode fetch, and an exception gets a separate
			// log line; neither one stops the thread.
			if (!ret) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"[pollModeInfoTask: Mode info  failed is table tt_lpn_slot exist or not empty]: ",
								2));
			}
		} catch (Exception ex) {

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[pollModeInfoTask: Mode info  error]: " + ex,
							2));
		}
	}

	/**
	 * @Title: FetchLockMode
	 * @Description: Fetch lock mode
	 * @return: void
	 */
	private void FetchLockMode() {
		try {
			// Slot ids start at 1 and stop before getSlotInfoCount; with a count of 5, for
			// example, ids 1 to 4 are visited.
			for (int i = 1; i < SlotManager.getInstance().getSlotInfoCount(); i++) {
				SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(
						String.valueOf(i));
				// Each slot is looked up by its string id and handed to initSlotStatus in turn.
				SlotManager.getInstance().initSlotStatus(slotInfo);
			}

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[pollModeInfoTask: LockMode info  error]: " + ex,
							2));
		}
	}

}
