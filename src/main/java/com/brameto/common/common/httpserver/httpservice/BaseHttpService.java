/*
 * Base class for HTTP services. The default handler answers every request with a JSON error body,
 * and subclasses use the render helpers, which write JSON or template responses to the channel
 * through the HttpUtil singleton.
 */
package com.brameto.common.common.httpserver.httpservice;

import com.brameto.common.common.BaseService;
import com.brameto.common.common.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class BaseHttpService extends BaseService implements HttpService {

	@Override
	public void handleRequest(Channel channel, Object request,
			HttpRequest httpRequest) {
		Map<String, Object> responseParam = new HashMap<String, Object>();
		responseParam.put("status", "error");
		responseParam.put("message", "非法访问路径");
		this.renderJson(channel, responseParam, httpRequest);
	}

	protected void renderJson(Channel channel,
			Map<String, Object> responseParam, HttpRequest httpRequest) {
		HttpUtil.Instance().writeJsonResponse(channel, responseParam,
				httpRequest);
	}

	protected void renderJson(Channel channel, String response, HttpRequest httpRequest) {
		HttpUtil.Instance().writeJsonResponse(channel, response,
				httpRequest);
	}
	
	protected void renderTemplete(Channel channel, Object template,
			HttpRequest httpRequest, Map<String, Object> maps) {
		// Template names are resolved under the "template/" prefix, so "index.html" is passed on
		// as "template/index.html"; string concatenation turns any Object into text.
		template = "template/" + template;
		HttpUtil.Instance().writeHttpResponse(channel, template, httpRequest,
				maps);
	}

}
