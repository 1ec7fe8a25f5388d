/*
 * Replies to every request with a fixed JSON body whose status is 0 and whose result is "success",
 * never reading the posted content. The reply is a 200 that carries only a Content-Length header
 * and is committed through HttpChannelManager. The catch block is empty, so an exception ends the
 * call with nothing logged and nothing sent.
 */
package com.brameto.server.httpservice.best.simulate;

import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.json.JSONObject;

/**
 * 运单重量回传接口 (模拟)
 */
public class BestBillcodeWeightHttpService implements HttpService {
	public static final String NAME = "/api/wcs/bill-weight";

	protected static final Logger logger = Logger
			.getLogger(BestBillcodeWeightHttpService.class);

	@Override
	public void handleRequest(Channel channel, Object content,
			HttpRequest request) {
		try {
			JSONObject resultObj = new JSONObject();
			// dummy response
			resultObj.put("status", 0);
			resultObj.put("result", "success");
			
			String responseStr = resultObj.toString();
			
			HttpResponse response = new DefaultHttpResponse(
					HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			response.setStatus(HttpResponseStatus.OK);
			
			// set the content length to the response
			ByteBuffer rawContent = ByteBuffer.wrap(responseStr.getBytes());
			// Content-Length comes from limit(), the byte length of responseStr; for
			// {"status":0,"result":"success"} that is 31 bytes in either key order.
			rawContent.rewind();
			ChannelBuffer channelBuffer = ChannelBuffers
					.wrappedBuffer(rawContent);
			response.headers().set(HttpHeaders.Names.CONTENT_LENGTH,
					rawContent.limit());
			response.setContent(channelBuffer);
			
			// send back response
			HttpChannelManager.getInstance().commitResponse(channel,
					response, false);
		} catch (Exception e) {

		}
	}

}
