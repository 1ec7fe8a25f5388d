/*
 * Thread whose run loop only sleeps in one-second steps until it is interrupted. The class also
 * holds a routine that builds random status messages for several device types as JSON and pushes
 * each one to every JSON-server channel and every WebSocket channel. getTestStatus builds each
 * status list as comma-separated random integers.
 */
package com.brameto.server.components.task;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.websocket.WebSocketChannelManager;
import com.brameto.server.components.ChannelsManager;
import com.brameto.server.components.data.KeepAliveInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class TestMsgThread extends Thread {
	private static final Logger logger = Logger.getLogger(TestMsgThread.class);
	private static final int RECONNECT_INTERVAL = 1000;

	public TestMsgThread() {
		this.setName("Test-Msg-Thread");
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(RECONNECT_INTERVAL);
			} catch (Exception ex) {
				// Setting the flag again lets the while condition end the loop on interrupt.
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			}
		}
	}

	/**
	 * Sends eight messages 100 ms apart in a fixed order: seven random status lists, then one
	 * PlcStatus message with constant field values.
	 */
	private void TestSendWebSocketMsg() {
		try {
			Thread.sleep(100);
			// Car
			JSONObject carObj = getTestStatus("Car", 60, 9);

			SendToClients(carObj);

			// Chute
			Thread.sleep(100);
			JSONObject chuteObj = getTestStatus("Chute", 40, 3);

			SendToClients(chuteObj);

			// Emergency
			Thread.sleep(100);
			JSONObject emergencyObj = getTestStatus("Emergency", 8, 2);

			SendToClients(emergencyObj);

			// Plat
			Thread.sleep(100);
			JSONObject platObj = getTestStatus("Plat", 12, 7);

			SendToClients(platObj);

			// Motor
			Thread.sleep(100);
			JSONObject motorObj = getTestStatus("Motor", 12, 5);

			SendToClients(motorObj);

			// GrayScanner
			Thread.sleep(100);
			JSONObject grayObj = getTestStatus("GrayScanner", 8, 2);

			SendToClients(grayObj);

			// OBRScanner
			Thread.sleep(100);
			JSONObject obrObj = getTestStatus("OBRScanner", 4, 2);

			SendToClients(obrObj);

			// PlcStatus
			Thread.sleep(100);
			// PlcStatus carries fixed fields in place of a Data list.
			JSONObject sendObj = new JSONObject();
			sendObj.put("ServiceName", "PlcStatus");
			sendObj.put("Machine", "1");
			sendObj.put("Layer", "1");
			sendObj.put("Status", "1");
			sendObj.put("Model", "0");
			sendObj.put("Speed", "1.5");

			SendToClients(sendObj);
		} catch (Exception e) {

		}

	}

	/**
	 * The object is serialized once per channel. JSON channels receive bytes in the platform
	 * default charset, and WebSocket channels receive the string.
	 */
	private void SendToClients(JSONObject sendObj) {
		for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
			JsonChannelManager.getInstance().commitResponse(channel, sendObj.toString().getBytes(), false);
		}

		for (KeepAliveInfo keepAliveInfo : ChannelsManager.getInstance().getWebSocketChannels()) {
			WebSocketChannelManager.getInstance().commitResponse(keepAliveInfo.getChannel(), sendObj.toString(), false);
		}
	}

	/**
	 * statusNum must be 0 or more, because a negative value leaves the string empty and
	 * substring(0, -1) then throws.
	 */
	private JSONObject getTestStatus(String name, int statusNum, int maxStatus) {
		int intCarStatusCache;
		String strStatus;
		String strStatusCache = "";
		for (int n = 0; n <= statusNum; n++) {
			// Math.random() returns a value in [0, 1), so the cast gives 0 to maxStatus - 1; for
			// example, maxStatus 3 gives 0, 1 or 2.
			intCarStatusCache = (int) (Math.random() * maxStatus);
			strStatusCache += intCarStatusCache + ",";
		}
		// Drops the trailing comma, so "2,0,1," becomes "2,0,1".
		strStatus = strStatusCache.substring(0, strStatusCache.length() - 1);

		JSONObject requestObj = new JSONObject();
		requestObj.put("ServiceName", name);
		requestObj.put("Machine", "1");
		requestObj.put("Layer", "1");
		requestObj.put("Data", strStatus);

		return requestObj;
	}
}
