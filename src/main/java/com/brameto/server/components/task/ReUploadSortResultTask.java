/*
 * Runs a thread that, every two seconds, builds a "QuerySortResult" command with no argument and
 * runs it through the SQL command executor, ignoring its result.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;

import org.apache.log4j.Logger;

public class ReUploadSortResultTask extends Thread {

	private static final Logger logger = Logger.getLogger(ReUploadSortResultTask.class);
	private static final int RECONNECT_INTERVAL = 2000;

	public ReUploadSortResultTask() {
		setName("Reupload-result-Task");
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// Sleeping first means the first query runs two seconds after start; an interrupt
				// during the sleep sets the flag again in the catch, so the loop ends.
				Thread.sleep(RECONNECT_INTERVAL);
				reUploadSortResult();
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LoggerExecutor.getInstance()
				.execute(
				new LogTask(new Log4jLogger(logger), "[ReUploadSortResultTask.run] Catch an exception [" + ex.getMessage() + "]",2)
				);

			}
		}
	}

	private void reUploadSortResult() {
		ICommand command = CommandCreator.getInstance().createCommand("QuerySortResult", null);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

}
