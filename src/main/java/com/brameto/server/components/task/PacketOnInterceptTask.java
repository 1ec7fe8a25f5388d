/*
 * Runs a thread that drains the sort-info queue owned by PacketOnInfoTask, one entry per pass, and
 * runs a "YundaIntercept" command for each entry. When the executor returns true, the entry gets
 * intercept flag 2, and its packet content is sent to the PLC channels for its plat id after its
 * first three bytes are rewritten. Failures are logged and the loop goes on until interrupted.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.yunda.YundaCommonParams;

import org.apache.log4j.Logger;

public class PacketOnInterceptTask extends Thread {
	private static class PacketOnInterceptTaskHolder {
		private static final PacketOnInterceptTask INSTANCE = new PacketOnInterceptTask();
	}
	private final static Logger logger = Logger.getLogger(PacketOnInterceptTask.class);
	public static PacketOnInterceptTask getInstance() {
		return PacketOnInterceptTaskHolder.INSTANCE;
	}

	public PacketOnInterceptTask() {
		setName("Sort-Intercept-Task");
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				handlerPackOnQueue();
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LoggerExecutor.getInstance()
				.execute(new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2));
				
			}
		}
	}

	private void handlerPackOnQueue() {
		try {
			// Returning on an empty queue keeps take from blocking; the loop then polls again at
			// once.
			if (PacketOnInfoTask.getInstance().getSortInfoQueue().size() <= 0){
				return;
			}
			SortInfo sortInfo = PacketOnInfoTask.getInstance().getSortInfoQueue().take();
			if (sortInfo != null) {
				ICommand command = com.brameto.server.commands.CommandCreator.getInstance().createCommand("YundaIntercept", sortInfo);
				if (SQLCommandExecutor.getInstance().executeCmd(command)) {
					// parcel is intercepted: echo the packet back to the PLC
					byte[] content = sortInfo.getPacketOnContent();
					String platId = sortInfo.getPlatId();
					sortInfo.setInterceptFlag(2);
					byte[] responseContent = sendPacketEchoToPlc(content);
					YundaCommonParams.getInstance().sendToPlcChannels(responseContent, platId);
					}
				}
			} catch (Exception e) {
			LoggerExecutor.getInstance()
			.execute(
			new LogTask(new Log4jLogger(logger), "[PacketOnInfoTask.handlerPackOnQueue]Catch an exception [" + e.getMessage() + "]",2)
			);
		}
	}
	/**
	 * Overwrites the first three bytes of the given array in place and returns that same array; an
	 * array shorter than three bytes throws, and the caller logs it.
	 */
	private byte[] sendPacketEchoToPlc(byte[] content) {
		content[0] = 2;
		content[1] = 1;
		content[2] = 97;
		return content;
	}
}
