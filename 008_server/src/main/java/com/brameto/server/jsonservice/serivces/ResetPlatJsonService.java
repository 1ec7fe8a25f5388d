/*
 * Looks up the plat named by the request's platId and calls its resetSelf; no reply is sent to the
 * client in any case.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class ResetPlatJsonService implements JsonService {
	public static final String NAME = "ResetPlat";
	private static final Logger logger = Logger.getLogger(ResetPlatJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject request = (JSONObject) content;
			
			String platId = request.getString("platId");

			PlatInstance providePlatDelegate = PlatInstanceManager.getInstance().getPlatById(platId);
			// An unknown platId is ignored without logging.
			if (providePlatDelegate == null) {
				return;
			}

			providePlatDelegate.resetSelf();
			
		} catch (Exception e) {
			// Covers a missing platId field as well as failures inside resetSelf.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Dummy Json Service Error"
									+ " : exception info : ",
							2));
		}
	}
}
