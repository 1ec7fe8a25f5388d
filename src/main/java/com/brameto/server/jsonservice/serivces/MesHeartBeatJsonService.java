/*
 * Answers an MES heartbeat for a given plat with a ToMes heartbeat message that reports the plat's
 * mode and a fixed status. A request without a usable platId, or one for an unknown plat, gets no
 * reply.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;
import com.brameto.server.jsonservice.JsonServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class MesHeartBeatJsonService implements JsonService {
	/**
	 * json格式发送平台服务名称
	 */
	public static final String NAME = "MesHeartBeat";
	
	/**
	 * 推送MesHeartBeatJsonService -- 日志
	 */
	private static final Logger logger = Logger
			.getLogger(MesHeartBeatJsonService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject request = (JSONObject)content;
			// Any exception, including the one thrown for a missing "platId" key, is logged here
			// and no reply is sent.
			handleMesHeartBeat(channel, request);			
		}catch (Exception e) {
			LogUtil.LogError(logger, "Mes Heart Beat Service Error : exception info : " + e.getMessage());
		}		
	}
	
	private void handleMesHeartBeat(Channel connection, JSONObject request) {
		// A value that StringUtil.isNull rejects ends the handling silently.
		String platId = request.getString("platId");
		if(StringUtil.isNull(platId)) {
			return;
		}
		
		PlatInstance platInstance = PlatManager.getInstance().getPlatById(platId);
		if(platInstance == null) {
			return;
		}
		
		
		// Mode 1 is reported as "AUTO" and mode 3 as "MANUAL"; any other value, for example 2, is
		// reported as "none".
		int platMode = platInstance.getPlatMode();

		// 1: 自动模式, 3: 手动模式
		String platModeContent = "none";
		if(platMode == 1) {
			platModeContent = "AUTO";
		}else if(platMode == 3) {
			platModeContent = "MANUAL";
		}
		
		Map<String, Object> response = new HashMap<String, Object>();
		response.put(JsonServiceManager.JSON_SERVICE_NAME, "ToMes");
		response.put("type", "heartbeat");
		response.put("mode", platModeContent);
		// status is always the constant "running", whatever mode was found.
		response.put("status", "running");
		JSONObject responseObj = new JSONObject(response);

		JsonChannelManager.getInstance().commitResponse(connection, responseObj.toString().getBytes(), false);
	}
}
