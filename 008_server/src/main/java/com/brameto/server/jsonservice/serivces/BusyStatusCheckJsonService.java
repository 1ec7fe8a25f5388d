/*
 * Answers a "BusyStatus" request with "busy" if the last packet went off within the past 60
 * seconds, taking that time from STOSlotManager's LastPacketOffTime, and with "free" otherwise.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.jsonservice.JsonServiceManager;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class BusyStatusCheckJsonService implements JsonService {
	public static final String NAME = "BusyStatus";
	private static final Logger logger = Logger
			.getLogger(BusyStatusCheckJsonService.class);

	/**
	 * Window in milliseconds: a packet off 30000 ms ago gives 30000 < 60000, so the reply is busy;
	 * one off 90000 ms ago gives free.
	 */
	private static int spareTime = 60*1000 ;

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject contentObj = new JSONObject();
			contentObj.put(JsonServiceManager.JSON_SERVICE_NAME, NAME);

			// busy while the last packet went off less than spareTime ago
			long currentTime = new Date().getTime();
			if (currentTime - STOSlotManager.getInstance().LastPacketOffTime < spareTime) {
				contentObj.put("Result", "busy");
			} else {
				contentObj.put("Result", "free");
			}

			String requestContent = contentObj.toString();
			// The reply reuses the request's service name and goes back on the channel the request
			// came from.
			JsonChannelManager.getInstance().commitResponse(channel,
					requestContent.getBytes(), false);
		} catch (Exception e) {
			// On failure the error is logged and the client gets no reply.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[BusyStatusCheck.handleRequest] error : "
									+ e.getMessage(), 2));
		}

	}

}
