/*
 * Singleton that loads printer records through a database command, builds one PrinterClient per
 * record keyed by its IP string, creates a thread pool for async work and starts the
 * status-polling thread. init() must run before runAsyncTask, because the executor is null until
 * then. PrinterStatusTask uses the client list and the pool to poll printers, and PrinterPackTask
 * looks up other clients by IP through getClientPrinterByIP.
 */
package com.brameto.server.printers;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.PrinterInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class PrinterManager {

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance() call, and JVM class
	 * initialization makes that creation thread-safe without locking.
	 */
	private static class PrintersManagerHolder {
		private static final PrinterManager INSTANCE = new PrinterManager();
	}

	private static int ASYNC_EXECUTOR_POOL_SIZE = 10;
	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Printer-Status-Task-Pool";
	private static final Logger logger = Logger.getLogger(PrintersManagerHolder.class);

	public final byte[] TOSHIBA_PRINTER_STATUS_CMD = { 0x7B, 0x57, 0x53, 0x7C, 0x7D };
	public final byte[] ZEBRA_PRINTER_STATUS_CMD = { 0x7E, 0x48, 0x51, 0x45, 0x53 };
	public static PrinterManager getInstance() {
		return PrintersManagerHolder.INSTANCE;
	}
	private Executor asyncServiceExecutor;
	private BlockingQueue<Runnable> asyncServiceOperationQueue;
	private String fieldCode;
	private String printerType;
	/**
	 * Keyed by the printer IP string; a later record with the same IP replaces the earlier entry.
	 */
	private final ConcurrentHashMap<String, PrinterClient> printerClientsMap = new ConcurrentHashMap<String, PrinterClient>();
	/**
	 * Refilled by each init() call; it is only read by initClients on the same thread.
	 */
	private final List<PrinterInfo> printerInfos = new LinkedList<PrinterInfo>();
	private final PrinterStatusTask statusTask = new PrinterStatusTask();

	private PrinterManager() {
	}

	public byte[] createIPBuffer(String serverHost) {
		String[] ipValues = serverHost.split("\\.");
		if (ipValues.length != 4) {
			return null;
		}

		byte[] result = new byte[4];
		int ip0 = Integer.parseInt(ipValues[0]);
		int ip1 = Integer.parseInt(ipValues[1]);
		int ip2 = Integer.parseInt(ipValues[2]);
		int ip3 = Integer.parseInt(ipValues[3]);

		result[0] = (byte) ip0;
		result[1] = (byte) ip1;
		result[2] = (byte) ip2;
		result[3] = (byte) ip3;
		return result;
	}

	/**
	 * Returns null when no client was registered for that IP.
	 */
	public PrinterClient getClientPrinterByIP(String ipAddress) {
		PrinterClient clientPrinter = this.printerClientsMap.get(ipAddress);
		return clientPrinter;
	}

	public PrinterClient[] getClientPrinterList() {
		// Returns a snapshot array; clients added to the map later are not in it.
		return this.printerClientsMap.values().toArray(new PrinterClient[0]);
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String filedCode) {
		fieldCode = filedCode;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	/**
	 * The fetch command fills printInfos in place. The order matters: clients first, then the
	 * pool, then the status thread, so the thread's first poll finds both clients and an executor.
	 * Any exception stops the remaining steps and is only logged.
	 */
	public void init() {
		try {
			this.printerInfos.clear();

			List<PrinterInfo> printInfos = new LinkedList<PrinterInfo>();
			ICommand command = CommandCreator.getInstance().createCommand("FetchPrinterInfosCmd", printInfos);
			SQLCommandExecutor.getInstance().executeCmd(command);

			if (printInfos != null && printInfos.size() > 0) {
				for (PrinterInfo printerInfo : printInfos) {
					this.printerInfos.add(printerInfo);
				}
			}

			this.initClients();
			this.initAsyncTaskExcutor();
			this.initRunTreads();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[PrinterManager] init error : " + ex.getMessage());
		}
	}

	/**
	 * Null tasks are ignored. Before init() the executor is null, so the call fails with
	 * NullPointerException, which is caught and logged like any rejection.
	 */
	public void runAsyncTask(Runnable task) {
		try {
			if (task != null) {
				this.asyncServiceExecutor.execute(task);
			}
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[PrinterManager] Run async task error : " + ex.getMessage());
		}
	}

	private void initAsyncTaskExcutor() {
		this.asyncServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		// Fixed pool of ASYNC_EXECUTOR_POOL_SIZE (10) threads, given a LinkedBlockingQueue with no
		// capacity limit for waiting tasks.
		this.asyncServiceExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_EXECUTOR_POOL_SIZE,
				new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncServiceOperationQueue);
	}

	private void initClients() {
		for (PrinterInfo monitor : this.printerInfos) {
			String id = monitor.getPrinterId();
			String serverHost = monitor.getPrinterIp();
			int port = monitor.getPrinterPort();
			PrinterClient clientPrinter = new PrinterClient(id, serverHost, port);
			this.printerClientsMap.put(serverHost, clientPrinter);
			clientPrinter.init();
		}
	}

	private void initRunTreads() {
		// A Thread can be started only once, so a second init() throws IllegalThreadStateException
		// here, and init's catch logs it.
		this.statusTask.start();
	}
}
