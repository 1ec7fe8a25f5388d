/*
 * Stores the line code from a ChooseLineCode request in SorterParams and answers the requesting
 * channel with ServiceName ChooseLineCode and status "1".
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SorterParams;
import com.brameto.server.jsonservice.JsonServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLineCodeJsonService implements JsonService {
	/**
	 * json 格式发送平台服务名称
	 */
	public static final String NAME = "ChooseLineCode";
	
	/**
	 * 推送 ChooseLineCodeJsonService -- 日志
	 */
	private static final Logger logger = Logger
			.getLogger(ChooseLineCodeJsonService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject request = (JSONObject)content;

			// A missing "lineCode" key makes getString throw JSONException, so the catch logs it
			// and a request without the key gets no reply.
			String lineCode = request.getString("lineCode");
			if(lineCode == null){
				return;			
			}
			
			//设置线别
			SorterParams.getInstance().setLineCode(lineCode);
						
			Map<String, Object> response = new HashMap<String, Object>();
			response.put(JsonServiceManager.JSON_SERVICE_NAME, NAME);
			response.put("status", "1");
			JSONObject responseObj = new JSONObject(response);

			// The reply is sent after setLineCode returns, so status "1" is only sent once the
			// value has been stored.
			JsonChannelManager.getInstance().commitResponse(channel, responseObj.toString().getBytes(), false);
			
		}catch (JSONException ex) {
			LogUtil.LogError(logger, "ChooseLineCode Get Json Service Error : " + ex.getMessage());
		}
	}
			
}
