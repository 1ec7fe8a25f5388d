package com.brameto.common.common.jsonserver.jsonservice;

import com.brameto.common.common.BaseService;
import com.brameto.common.common.jsonserver.JsonChannelManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.channel.Channel;

/**
 * Fallback JSON service that answers with an error status; subclasses reuse renderJson.
 */
public class BaseJsonService extends BaseService implements JsonService {

	@Override
	public void handleRequest(Channel channel, Object content) {
		Map<String, Object> responseParam = new HashMap<String, Object>();
		responseParam.put("status", "error");
		responseParam.put("message", "非法访问路径");
		renderJson(channel, responseParam, content);
	}

	/**
	 * Sends the map as one JSON message on the channel.
	 */
	protected void renderJson(Channel channel, Map<String, Object> responseParam, Object request) {
		byte[] content = gson.toJson(responseParam).getBytes(StandardCharsets.UTF_8);
		JsonChannelManager.getInstance().commitResponse(channel, content, false);
	}
}
