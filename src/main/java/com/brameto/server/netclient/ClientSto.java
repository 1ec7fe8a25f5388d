/*
 * A network client for a text protocol carried in byte frames. An incoming frame must start with
 * byte 0x02; the rest is decoded as UTF-8 and dispatched by its prefix to PING, CP or ST handling.
 * Outgoing messages go through send, which adds a 4-byte big-endian length header. CP and ST are
 * acknowledged with "ACK-<name>" before their body is parsed. CP adds slot data to the SortInfo
 * found for a barcode in YundaCPModeManager and sends it to SortControllerManager; ST builds a
 * JSON request and gives it to the PlatInstance named by its platId.
 */
package com.brameto.server.netclient;

import com.brameto.common.common.frameclient.BaseClient;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.yunda.YundaCPModeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class ClientSto extends BaseClient {

	private static final Logger logger = Logger.getLogger(ClientSto.class);

	@Override
	public void messageReceived(Channel channel, Object message) {
		try {
			byte[] receiveBuffer = (byte[]) message;
			// Frames without the 0x02 start byte are logged and dropped. An empty array throws
			// here and is logged by the catch below.
			if (receiveBuffer[0] != (byte) 0x02) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"Received an error messge [" + receiveBuffer
										+ "]", 3));
				return;
			}
			// The start byte is stripped, so bytes 02 'P' 'I' 'N' 'G' decode to "PING".
			byte[] content = new byte[receiveBuffer.length - 1];
			System.arraycopy(receiveBuffer, 1, content, 0, content.length);
			String sortContent = new String(content, "UTF-8");
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[ClientSto.messageReceived] :[" + sortContent
									+ "]", 3));
			// Prefixes are checked in this order; any other text is ignored and gets no reply.
			if (sortContent.startsWith("PING")) {
				handlePINGMessage(sortContent);
			} else if (sortContent.startsWith("CP")) {
				handleCPMessage(sortContent);
			} else if (sortContent.startsWith("ST")) {
				handleSTMessage(sortContent);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[ClientSto.messageReceived] Catch an exception : "
									+ ex.getMessage(), 2));
		}
	}

	@Override
	public void onChannelConnected(Channel channel) {

	}

	@Override
	public void send(byte[] content) {
		try {
			if (content == null || content.length == 0) {
				return;
			}
			// The header holds only the payload length, not the length including the 4 header
			// bytes. For example, "PONG" is sent as 00 00 00 04 followed by the 4 letters, 8 bytes
			// in all.
			int allMsgLength = (content.length + 4);
			byte[] header = my_int_to_bb_be(content.length);
			byte[] sendBuffer = new byte[allMsgLength];
			System.arraycopy(header, 0, sendBuffer, 0, header.length);
			System.arraycopy(content, 0, sendBuffer, 4, content.length);

			// The logged text decodes the whole buffer, header bytes included.
			connection.send(sendBuffer, false);
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[ClientSto.send]  : "
									+ new String(sendBuffer, "UTF-8"),
							3));
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[ClientSto.send] Catch an exception : "
									+ ex.getMessage(), 2));
		}
	}

	/**
	 * Encodes an int as 4 little-endian bytes, so 1 becomes 01 00 00 00.
	 */
	public static byte[] my_int_to_bb_le(int myInteger) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(myInteger).array();
	}

	/**
	 * Reads only the first four bytes as little-endian; fewer than four throws
	 * BufferUnderflowException.
	 */
	public static int my_bb_to_int_le(byte[] byteBarray) {
		return ByteBuffer.wrap(byteBarray).order(ByteOrder.LITTLE_ENDIAN)
				.getInt();
	}

	/**
	 * Encodes an int as 4 big-endian bytes, so 1 becomes 00 00 00 01.
	 */
	public static byte[] my_int_to_bb_be(int myInteger) {
		return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN)
				.putInt(myInteger).array();
	}

	private void handleCPMessage(String sortContent) {

		// The body is the text between the first and second colon. With no colon, index 1 throws
		// outside the try; that happens after the ACK was sent and is logged by messageReceived.
		String[] splitMessage = sortContent.split(":");

		String messageName = splitMessage[0];
		String resPonse = "ACK-" + messageName;
		send(resPonse.getBytes());

		String messageBody = splitMessage[1];
		JSONObject dataObj = null;
		try {
			String[] videoMessage = messageBody.split(",");
			String barcode = videoMessage[0];
			SortInfo toCPSortInfo = YundaCPModeManager.getInstance()
					.getSortInfoByBarcode(barcode);
			// For an unknown barcode, a new SortInfo marked "failed" with an empty data object is
			// built, so the controller still gets a complement message.
			if (toCPSortInfo == null) {
				// send a to cp failed sortinfo to sortcontroller
				SortInfo videoCPFailed = new SortInfo();
				JSONObject cpFailedObj = new JSONObject();
				videoCPFailed.setBarcode(barcode);
				videoCPFailed.setComplementResult("failed");
				dataObj = cpFailedObj;
				videoCPFailed.setDataObj(dataObj);
				toCPSortInfo = videoCPFailed;
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger), messageName
								+ barcode + "  sortinfo is null  ",
								3));
			} else {
				dataObj = toCPSortInfo.getDataObj();
				toCPSortInfo.setComplementResult("success");
			}

			// split(",") drops trailing empty parts. For example, "CP:123,5|6" gives slotsContent
			// "5|6" and cpFlag "none", and "CP:123" gives "0" and "none".
			if (videoMessage.length > 1) {
				String slotsContent = videoMessage[1];
				dataObj.put("slotsContent", slotsContent);
			} else {
				dataObj.put("slotsContent", "0");
			}
			if (videoMessage.length > 2) {
				String cpflag = videoMessage[2];
				dataObj.put("cpFlag", cpflag);
			} else {
				dataObj.put("cpFlag", "none");
			}
			SortControllerManager.getInstance().onComplementMessage(
					toCPSortInfo);

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[Method]:[ClientSto.handleCPMessage] , error:"
									+ ex.getMessage() + "]",
							2));
		}

	}

	private void handlePINGMessage(String sortContent) {
		String response = "PONG";
		send(response.getBytes());
	}

	/**
	 * The body is slotFlag,barcode,platId,slotsContent,recvTime with optional logicSlot and
	 * businessType. Fewer than five fields throws out of range, which is caught and logged after
	 * the ACK was already sent.
	 */
	private void handleSTMessage(String sortContent) {
		String[] splitMessage = sortContent.split(":");

		String messageName = splitMessage[0];
		String response = "ACK-" + messageName;
		send(response.getBytes());

		String messageBody = splitMessage[1];

		try {
			JSONObject requestObj = new JSONObject();
			String[] mesType = messageBody.split(",");
			String slotFlag = mesType[0];
			requestObj.put("slotFlag", slotFlag);
			String barcode = mesType[1];
			requestObj.put("barcode", barcode);
			String platId = mesType[2];
			requestObj.put("platId", platId);
			String slotsContent = mesType[3];
			requestObj.put("slotsContent", slotsContent);
			String recvTime = mesType[4];
			requestObj.put("recvTime", recvTime);
			String logicSlot = "0";
			if (mesType.length >= 6) {
				logicSlot = mesType[5];
			}
			requestObj.put("logicSlot", logicSlot);

			String businessType = "0";
			if (mesType.length >= 7) {
				businessType = mesType[6];
			}
			requestObj.put("businessType", businessType);
			// Weight is always sent as "0".
			requestObj.put("weight", "0");

			PlatInstance platInstance = PlatInstanceManager.getInstance()
					.getPlatById(platId);
			// An unknown platId drops the message silently after the ACK.
			if (platInstance == null) {
				return;
			}
			platInstance.handleScannedCommand(null, requestObj);

		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[Method]:[ClientSto.handleSTMessage] , error:"
									+ e.getMessage() + "]",
							2));
		}

	}
}
