/*
 * Handles the Echo request by logging the ServiceName from the JSON body. It writes nothing back
 * to the channel.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class EchoJsonService implements JsonService {
	public static final String NAME = "Echo";

	private static final Logger logger = Logger.getLogger(EchoJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {

			JSONObject request = (JSONObject) content;
			// A body without ServiceName throws JSONException, which is logged without its
			// message.
			String name = request.getString("ServiceName");
			LogUtil.LogDebug(logger, "Echo Json Service request name : " + name);
		} catch (JSONException ex) {
			LogUtil.LogError(logger,
					"Dummy Json Service Error : exception info : ");
		}
	}

}
