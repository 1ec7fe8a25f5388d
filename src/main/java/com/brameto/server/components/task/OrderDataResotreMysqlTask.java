/*
 * Other threads call offerOrderListToQueue to queue lists of orders, and this thread writes them
 * to the database in batches. Each list that is not empty goes through the AddOrderInfo command.
 * Only when that command succeeds does the same list go through AddHistoryOrderInfo.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.OrderInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * @ClassName: OrderDataResotreMysqlTask
 * @Description: order data resotre mysql task
 * 
 * 
 */
public class OrderDataResotreMysqlTask extends Thread
{
	private static final Logger logger = Logger
			.getLogger(OrderDataResotreMysqlTask.class);

	/**
	 * The queue is unbounded and is shared between callers of offerOrderListToQueue and this
	 * thread, which is its only consumer.
	 */
	private final BlockingQueue<List<OrderInfo>> orderBillListQueue = new LinkedBlockingQueue<List<OrderInfo>>();
	
	// thread sleep time
	private static final int REQUEST_INTERVAL = 10 * 1000;

	public OrderDataResotreMysqlTask()
	{
		setName("Order-Bill-Data-Resotre-Mysql-Task");
	}

	public void offerOrderListToQueue(List<OrderInfo> listOrderBills)
	{
		// LinkedBlockingQueue rejects null elements with a NullPointerException, so a null list is
		// dropped here without being queued.
		if (listOrderBills == null)
		{
			return;
		}
		orderBillListQueue.offer(listOrderBills);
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
				// After the ten-second sleep, take blocks until a list arrives, then every list
				// already queued is written before sleeping again.
				Thread.sleep(REQUEST_INTERVAL);
				do {
					updateOrderInfoList();
				} while (!orderBillListQueue.isEmpty() && !Thread.currentThread().isInterrupted());
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					// Setting the interrupt flag again ends the outer loop, including when the
					// interrupt arrives while take is blocked.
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
	 * @Title: updateOrderInfoList
	 * @Description: Do update sort list task method
	 * @throws InterruptedException
	 * @return: void
	 */
	protected void updateOrderInfoList() throws InterruptedException {
		
		List<OrderInfo> listOrderBills = orderBillListQueue.take();

		// An empty list is taken off the queue and discarded without running any command.
		if (listOrderBills.size() > 0) {
			ICommand command = CommandCreator.getInstance().createCommand(
					"AddOrderInfo", listOrderBills);
			Boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
			// If the main insert fails, the failure is logged and the list is not queued again, so
			// those orders are not retried.
			if (res) {

				ICommand c = CommandCreator.getInstance().createCommand(
						"AddHistoryOrderInfo", listOrderBills);
				SQLCommandExecutor.getInstance().executeCmd(c);
			} else {

				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"insert orderbill failed",
								2));
			}
		}
	}

}
