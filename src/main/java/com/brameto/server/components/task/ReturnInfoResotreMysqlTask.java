/*
 * A background thread receives lists of return-package records through offerReturnListToQueue and,
 * after each ten-second pause, takes one list and inserts it with the AddReturnPackageInfo
 * command. The queue is the only state shared with producers; the thread runs until interrupted.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.ReturnPackageInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * @ClassName: ReturnInfoResotreMysqlTask
 * @Description: return package data resotre mysql task
 * 
 * 
 */
public class ReturnInfoResotreMysqlTask extends Thread
{
	/**
	 * Writes return package lists to MySQL, using a queue filled by other threads.
	 */
	private static final Logger logger = Logger
			.getLogger(ReturnInfoResotreMysqlTask.class);

	/**
	 * Unbounded, so offer never fails for lack of room and lists pile up when producers outpace
	 * one list per pass.
	 */
	private final BlockingQueue<List<ReturnPackageInfo>> returnListQueue = new LinkedBlockingQueue<List<ReturnPackageInfo>>();

	private static final int REQUEST_INTERVAL = 10 * 1000;

	public ReturnInfoResotreMysqlTask()
	{
		setName("Return-Info-Resotre-Mysql-Task");
	}

	public void offerReturnListToQueue(List<ReturnPackageInfo> returnList)
	{
		if (returnList == null)
		{
			return;
		}
		returnListQueue.offer(returnList);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{

		while (!Thread.currentThread().isInterrupted()) {
			try {
				// Each pass writes at most one list, waiting in take while the queue is empty;
				// three queued lists take about thirty seconds.
				Thread.sleep(REQUEST_INTERVAL);
				updateReturnInfoList();
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					// Catching InterruptedException clears the flag, so setting it again lets the
					// while condition end the loop.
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
	 * @Title: updateReturnInfoList
	 * @Description: Do insert return package list task method
	 * @throws InterruptedException
	 * @return: void
	 */
	protected void updateReturnInfoList() throws InterruptedException {

		List<ReturnPackageInfo> returnList = returnListQueue.take();

		// Empty lists leave the queue without a database call.
		if (returnList.size() > 0) {
			ICommand command = CommandCreator.getInstance().createCommand(
					"AddReturnPackageInfo", returnList);
			Boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
			// A failed insert is only logged; the list is not queued again.
			if (!res) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"insert return package info failed",
								2));
			}
		}
	}

}
