/*
 * Answers a JSON error request by echoing its errorMessage field back in a response map tagged
 * with an errorHttpService marker, rendered on the same channel through the inherited renderJson.
 */
package com.brameto.common.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.BaseJsonService;

import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class ErrorJsonService extends BaseJsonService {
	public static final String NAME = "Error";
	@Override
	public void handleRequest(Channel connection, Object jsonData) {
		JSONObject obj = (JSONObject)jsonData;
		
    	Map<String, Object> responseParam = new HashMap<String, Object>();
    	responseParam.put("errorHttpService", "error");
    	// org.json's getString throws when errorMessage is missing, so no reply is rendered then.
    	responseParam.put("message",obj.getString("errorMessage"));
    	this.renderJson(connection, responseParam, jsonData);
	}

}
