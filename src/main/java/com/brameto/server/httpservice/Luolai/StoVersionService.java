/*
 * Answers an HTTP request whose body is JSON. It needs token and timestamp keys, runs a
 * "FetchVersionInfo" SQL command that fills a map, and replies with that map under "updateList"
 * and ServiceName "GetVersionInfo". Any exception turns into an empty reply, with status 400 for
 * JSON errors and 500 for everything else.
 */
package com.brameto.server.httpservice.Luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.VersionInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.json.JSONException;
import org.json.JSONObject;

public class StoVersionService implements HttpService {

	public final static String NAME = "/v2/version_info";

	protected static final Logger logger = Logger.getLogger(StoVersionService.class);


	public StoVersionService() {
	}

	@Override
	public void handleRequest(Channel channel, Object content, HttpRequest request) {
		try{
			// content must be a String; any other type throws ClassCastException, which ends in
			// the 500 reply.
			String message = (String) content;
			//parse upload json data
			JSONObject requestObj =  new JSONObject(message);
			// token and timestamp must both be present, because getString throws on a missing key.
			// The handler then jumps to the catch, which sends an error response.
			String token = requestObj.getString("token");
			String timestamp = requestObj.getString("timestamp");
			//get version info
            ConcurrentHashMap<String, VersionInfo> versionMap = new ConcurrentHashMap<>();
            ICommand command = CommandCreator.getInstance().createCommand("FetchVersionInfo", versionMap);
            // A failed command is only logged, and the reply still goes out with whatever the map
            // holds, possibly an empty "updateList".
            boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!res) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[StoVersionService.getversionInfo] error : ", 2));
            }

			//return json data
			JSONObject responseObj = new JSONObject();
            responseObj.put("ServiceName", "GetVersionInfo");
            responseObj.put("updateList", versionMap);
            String responseStr = responseObj.toString();
            HttpResponse response = new DefaultHttpResponse(
                    HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
            response.setStatus(HttpResponseStatus.OK);
            // Content-Length comes from the buffer's byte count, not the string's character count,
            // so the header matches the body even for characters that take several bytes in the
            // platform charset.
            ByteBuffer rawContent = ByteBuffer.wrap(responseStr.getBytes());
            rawContent.rewind();
            ChannelBuffer channelBuffer = ChannelBuffers.wrappedBuffer(rawContent);
            response.headers().set("Content-Length", rawContent.limit());
            response.setContent(channelBuffer);
            HttpChannelManager.getInstance().commitResponse(channel, response, false);
		}catch (Exception e){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "get version Error : exception info : " + e, 2));
            // A JSONException, such as a malformed body or a missing token or timestamp, gives 400
            // Bad Request; a failed cast or any other error gives 500.
            HttpResponse errorResponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
                    e instanceof JSONException ? HttpResponseStatus.BAD_REQUEST : HttpResponseStatus.INTERNAL_SERVER_ERROR);
            // The error reply has no body, so its length is set to 0.
            errorResponse.headers().set("Content-Length", 0);
            HttpChannelManager.getInstance().commitResponse(channel, errorResponse, false);
		}
	}
}
