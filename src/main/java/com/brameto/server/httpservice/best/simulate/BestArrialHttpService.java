/*
 * Answers every request with the same fixed JSON object holding a billCode, dataType "001" and a
 * value string, ignoring both the body and the HttpRequest. The reply is a 200 with only
 * Content-Length set, sent through HttpChannelManager. Any exception during building or sending is
 * logged at level 2 with its message instead of propagating.
 */
package com.brameto.server.httpservice.best.simulate;

import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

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
 * 供码后arrival回传接口
 */
public class BestArrialHttpService implements HttpService {
	public static final String NAME = "/api/box/data/commonData";

	protected static final Logger logger = Logger
			.getLogger(BestArrialHttpService.class);

	@Override
	public void handleRequest(Channel connection, Object content,
			HttpRequest request) {
		try {
			JSONObject resultObj = new JSONObject();
			// Fixed values: nothing from the incoming content is read, so every caller receives
			// this same payload.
			String billCode = "123456789";
			resultObj.put("billCode", billCode);
			resultObj.put("dataType", "001");
			resultObj.put("value", "306|307|308");
			
			String responseStr = resultObj.toString();
			
			HttpResponse response = new DefaultHttpResponse(
					HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			response.setStatus(HttpResponseStatus.OK);
			
			// set the content length to the response
			ByteBuffer rawContent = ByteBuffer.wrap(responseStr.getBytes());
			// wrap already leaves the position at 0, so limit() equals the body's byte count under
			// the platform charset and serves as Content-Length.
			rawContent.rewind();
			ChannelBuffer channelBuffer = ChannelBuffers
					.wrappedBuffer(rawContent);
			response.headers().set(HttpHeaders.Names.CONTENT_LENGTH,
					rawContent.limit());
			response.setContent(channelBuffer);
			
			// send back response
			HttpChannelManager.getInstance().commitResponse(connection,
					response, false);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Arrival sorting result failed : " + e.getMessage(), 2));
		}
	}

}
