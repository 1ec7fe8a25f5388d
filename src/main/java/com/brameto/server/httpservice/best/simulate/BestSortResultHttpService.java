/*
 * Acknowledges any sort result push with a fixed JSON body of status 1 and result "success", never
 * reading the content. The acknowledgment is a 200 with Content-Length and no Content-Type,
 * committed through HttpChannelManager with false as its last argument. An exception while
 * building or sending is caught and logged at level 2 with its message.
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
 * 分拣结果推送接口
 */
public class BestSortResultHttpService implements HttpService {
	public static final String NAME = "/api/wcs/sorting/results";

	protected static final Logger logger = Logger
			.getLogger(BestSortResultHttpService.class);

	@Override
	public void handleRequest(Channel connection, Object content,
			HttpRequest request) {
		try {
			JSONObject responseObj = new JSONObject();
			// Status is the number 1, not the string "1" used by the slot bind reply, so the body
			// serializes as {"status":1,"result":"success"}, 31 bytes in either key order.
			responseObj.put("status", 1);
			responseObj.put("result", "success");
			String responseStr = responseObj.toString();
			
			HttpResponse response = new DefaultHttpResponse(
					HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			response.setStatus(HttpResponseStatus.OK);
			
			// set the content length to the response
			ByteBuffer rawContent = ByteBuffer.wrap(responseStr.getBytes());
			// limit() after wrap equals the byte length of responseStr, which becomes
			// Content-Length.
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
