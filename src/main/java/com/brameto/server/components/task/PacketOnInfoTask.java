/*
 * Holds two unbounded SortInfo queues that other code fills through the offer methods, and runs a
 * thread that drains one of them. On its first pass the loop schedules CountPacketOnExecutor every
 * minute on a six-thread pool. Each pass then moves at most one efficiency entry into the database
 * as an "InsertEfficieny" command. The sort-info queue is only exposed here and is drained by
 * PacketOnInterceptTask.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.CountPacketOnExecutor;
import com.brameto.server.components.data.SortInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class PacketOnInfoTask extends Thread {

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches this class, and class
	 * initialization runs once.
	 */
	private static class SortResultOfferTaskHolder {
		private static final PacketOnInfoTask INSTANCE = new PacketOnInfoTask();
	}
	private final static Logger logger = Logger.getLogger(PacketOnInfoTask.class);
	private static final int REQUEST_INTERVAL = 1100;
	
	public static PacketOnInfoTask getInstance() {
		return SortResultOfferTaskHolder.INSTANCE;
	}

	private final BlockingQueue<SortInfo> efficiencyQueue = new LinkedBlockingQueue<SortInfo>();
	private final BlockingQueue<SortInfo> sortInfoQueue = new LinkedBlockingQueue<SortInfo>();


	public PacketOnInfoTask() {
		setName("Sort-PacketInfo-Task");
	}

	public BlockingQueue<SortInfo> getSortInfoQueue() {
		return sortInfoQueue;
	}

	/**
	 * Null entries are dropped, since LinkedBlockingQueue throws on offer(null); an unbounded
	 * queue never refuses a non-null entry.
	 */
	public void offerbillcodeQueue(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		this.sortInfoQueue.offer(sortInfo);
	}

	public void offerEfficientQueue(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		this.efficiencyQueue.offer(sortInfo);
	}
	/**
	 * Stays true until the schedule is set up; if scheduling throws first, it remains true and the
	 * next pass tries again.
	 */
	private Boolean onceTime = true;

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// start the per-minute counter exactly at the top of a minute, only once
				if (onceTime ) {
			        ScheduledExecutorService service = Executors.newScheduledThreadPool(6);
				    // Initial delay up to the next top of a minute and period 60 s, so each run
				    // falls close to the top of a minute.
				    long delayMillis = (60000L - System.currentTimeMillis() % 60000L) % 60000L;
				    // For example, 15000 ms into a minute gives a delay of 45000; exactly on the
				    // minute, the outer modulo turns 60000 into 0 so the first count runs at once.
				    service.scheduleAtFixedRate(new CountPacketOnExecutor(), delayMillis, 60000L, TimeUnit.MILLISECONDS);
				    onceTime = false;
				}
				if (!onceTime ) {	
				}
				handlerEfficientQueue();
			} catch (Exception ex) {
				// Setting the flag again lets the while condition end the thread.
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2)
					);
			}
		}
	}
	/**
	 * Reads the queue through the shared instance rather than this one; the size check keeps take
	 * from blocking, and one entry is written per call.
	 */
	private void handlerEfficientQueue() {
		try {
			if (PacketOnInfoTask.getInstance().getEfficiencyQueue().size() > 0) {
				SortInfo sortInfo = PacketOnInfoTask.getInstance().getEfficiencyQueue().take();
				ICommand command = com.brameto.server.commands.CommandCreator.getInstance()
						.createCommand("InsertEfficieny", sortInfo);
				SQLCommandExecutor.getInstance().executeCmd(command);
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
			new LogTask(new Log4jLogger(logger), "[PacketOnInfoTask.handlerEfficientQueue]Catch an exception [" + e.getMessage() + "]",2)
			);
		}
	}
	public BlockingQueue<SortInfo> getEfficiencyQueue() {
		return efficiencyQueue;
	}
}
