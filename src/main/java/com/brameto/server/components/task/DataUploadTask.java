package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.UploadInfo;
import com.brameto.server.netclient.DefaultClientManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * @ClassName: DataUploadTask
 * @Description: upload order finish and dws data to wms
 * 
 * 
 */
public class DataUploadTask extends Thread
{
	/**
	 * Polling thread that pushes finished-order messages and DWS weight records to the upload
	 * client every ten seconds.
	 */
	private static final Logger logger = Logger
			.getLogger(DataUploadTask.class);

	// thread sleep time
	private static final int REQUEST_INTERVAL = 10 * 1000;

	public DataUploadTask()
	{
		setName("Data-Upload-Task");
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
				// Both uploads run every pass; each catches its own exceptions, so a failure in
				// one still lets the other run.
				doHandleUploadOrderFinishTask();
				doHandleUploadDwsTask();
				Thread.sleep(REQUEST_INTERVAL);
			}
			catch (Exception ex)
			{
				if (ex instanceof InterruptedException)
				{
					Thread.currentThread().interrupt();
				}

				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger), "Catch an exception ["
								+ ex.getMessage() + "]", 2));
			}
		}
	}

	/**
	 * @Title: doHandleUploadDwsTask
	 * @Description: Do handler upload dws task
	 * @return: void
	 */
	private void doHandleUploadDwsTask() {
		
		try {

			// The fetch command fills this list in place; if the fetch fails it stays empty and
			// nothing is sent.
			List<UploadInfo> uploadList = new LinkedList<UploadInfo>();
			ICommand command = CommandCreator.getInstance().createCommand(
					"FetchDwsUploadInfoCmd", uploadList);
			SQLCommandExecutor.getInstance().executeCmd(command);

			if (uploadList.size() > 0) {
				for (UploadInfo uploadInfo : uploadList) {
					handleUploadDws(uploadInfo);
				}
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"doHandleUploadDwsTask Catch an exception ["
									+ ex.getMessage() + "]", 2));
		}
	}

/**
 * @Title: handleUploadDws
 * @Description: Do handle upload dws
 * @param uploadInfo
 * @return: void
 */
private void handleUploadDws(UploadInfo uploadInfo) {
	
		boolean res = false;
		String msg = createMsgSentToWms(uploadInfo);
		// The client state after the send decides which update runs: connected marks the record
		// uploaded, not connected bumps its retry count.
		DefaultClientManager.getInstance().sendUploadMsgToStoClient(
				msg.getBytes());
		res = DefaultClientManager.getInstance().getClientStatus() == 1;

		if (res) {

			ICommand command = CommandCreator.getInstance().createCommand(
					"UpdateDwsUpLoadFlagCmd", uploadInfo);
			SQLCommandExecutor.getInstance().executeCmd(command);
		} else {

			ICommand command = CommandCreator.getInstance().createCommand(
					"UpdateUpLoadNumCmd", uploadInfo);
			SQLCommandExecutor.getInstance().executeCmd(command);
		}
	}

	/**
	 * @Title: createMsgSentToWms
	 * @Description: create msg sent to wms
	 * @param uploadInfo
	 * @return: String
	 */
	public String createMsgSentToWms(UploadInfo uploadInfo) {

		// The fixed service name and HeaderID 34 form the message header that the receiver expects
		// for DWS results.
		String ServiceName = "DwsFinish";

		JSONObject sendObj = new JSONObject();

		// If any field fails, the exception is only logged and the partly filled JSON is still
		// returned and sent.
		try {

			String Uuid = SlotManager.getInstance().createUUID();
			String wayBill = uploadInfo.getWayBill();
			int wayDirection = uploadInfo.getWayDirection();
			double orderWeight = uploadInfo.getOrderWeight();
			double actWeight = uploadInfo.getActWeight();
			int HeaderID = 34;

			sendObj.put("HeaderID", HeaderID);
			sendObj.put("ServiceName", ServiceName);
			sendObj.put("Uuid", Uuid);

			sendObj.put("wayBill", wayBill);
			sendObj.put("wayDirection", wayDirection);
			sendObj.put("orderWeight", orderWeight);
			sendObj.put("actWeight", actWeight);
			sendObj.put("opTime", SorterProtocolCreator.getInstance()
					.createCurrentTimeStamp());

		} catch (Exception ex) {

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[DataUploadTask.createSentToWmsMsg] createSentToWmsMsg Error -- Exception : " + ex,
							2));
		}
		// The trailing "#" ends the message on the stream, so the receiver can split concatenated
		// messages.
		return sendObj.toString() + "#";
	}

	/**
	 * @Title: doHandleUploadOrderFinishTask
	 * @Description: Do handle upload order finish or fault msg task
	 * @return: void
	 */
	private void doHandleUploadOrderFinishTask() {
		
		try
		{
			// Only one record is handled per pass, so a backlog drains at one order every ten
			// seconds.
			UploadInfo uploadInfo = new UploadInfo();
			ICommand command = CommandCreator.getInstance().createCommand(
					"FetchUploadInfo", uploadInfo);
			Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
			if (ret)
			{
				// The status is updated only after a successful send; a failed send leaves the
				// record to be fetched again next pass.
				if (uploadOrderFinishMsg(uploadInfo))
				{
					updateUploadStatus(uploadInfo);
				}
			}
		}
		catch (Exception ex)
		{
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"DataUploadTask Catch an exception ["
									+ ex.getMessage() + "]", 2));
		}
	}

	/**
	 * @Title: uploadOrderFinishMsg
	 * @Description: upload order finish msg
	 * @param uploadInfo
	 * @return: boolean
	 */
	private boolean uploadOrderFinishMsg(UploadInfo uploadInfo)
	{
		boolean res = false;

		// read order_finish_content from uploadInfo
		String strOrderFinishContents = uploadInfo.getContent();
		// Encoded with the platform default charset, so non-ASCII content depends on the JVM
		// settings.
		byte[] content = strOrderFinishContents.getBytes();
		DefaultClientManager.getInstance().sendUploadMsgToStoClient(
				content);
		res = DefaultClientManager.getInstance().getClientStatus() == 1;
		
		return res;
	}

	/**
	 * @Title: updateUploadStatus
	 * @Description: update upload status
	 * @param uploadInfo
	 * @return: void
	 */
	private void updateUploadStatus(UploadInfo uploadInfo)
	{
		ICommand command = CommandCreator.getInstance().createCommand(
				"UpdateUploadStatus", uploadInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
}
