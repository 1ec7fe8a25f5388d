/*
 * Handles the ResetPlat request: it reads platId from the JSON body, looks the plat up in the plat
 * manager and resets it. No reply is ever written to the channel.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class ResetPlatJsonService implements JsonService {
	public static final String NAME = "ResetPlat";

	private static final Logger logger = Logger
			.getLogger(ResetPlatJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {

			// A body that is not a JSONObject, or one without platId, throws here. The catch below
			// only logs it.
			JSONObject request = (JSONObject) content;
			String platId = request.getString("platId");

			PlatInstance providePlatDelegate = PlatManager.getInstance()
					.getPlatById(platId);
			// An unknown platId is ignored without any log entry.
			if (null == providePlatDelegate)
				return;

			providePlatDelegate.resetPlat();
		} catch (Exception e) {
			LogUtil.LogError(logger,
					"Dummy Json Service Error : exception info : ");
		}
	}

}
