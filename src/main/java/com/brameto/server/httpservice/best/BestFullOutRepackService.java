/*
 * Handles a repacking report posted as raw text. The handler pulls the one line holding
 * "repackingTime" out of the body and strips its square brackets so it parses as a single JSON
 * object. It then hands that object to a "BestRepacking" command run by WebCommandExecutor. The
 * command's boolean outcome becomes the status field of a small JSON reply that
 * sendResultToBestPad writes back on the same channel.
 */
package com.brameto.server.httpservice.best;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;

import java.nio.ByteBuffer;
import java.util.HashMap;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fallout repack http service
 * 
 */
public class BestFullOutRepackService implements HttpService {
	public static final String NAME = "/Pack/FalloutRepacking";

	// record the log info
	private static final Logger logger = Logger
			.getLogger(BestSlotBindHttpService.class);

	/**
	 * {u'weigth': 0,
	 * u'businessId': 126248791,
	 * u'volume': 0,
	 * u'repackBbilcode': u'416116400118',
	 * u'repackPackageCode': u'PT20140417150213017365',
	 * u'oldBillcode': u'1850539855',
	 * u'row': 2,
	 * u'oldPackCode': u'PT900000000002948',
	 * u'oldBindingPortCode': u'PT068004014000005',
	 * u'fallEachport': u'',
	 * u'slot': 13,
	 * u'repackingTime': u'2014-04-17 23:02:13'}
	 */
	@Override
	public void handleRequest(Channel connection, Object contentStr,
			HttpRequest request) {

		try {
			String slotBinding = "";
			// The body is cut at each blank line (CRLF CRLF). Inside any block that mentions
			// repackingTime, each CRLF-separated line is checked, and a later matching line
			// overwrites an earlier one, so the last match wins. If nothing matches, slotBinding
			// stays empty and the JSONObject constructor below throws JSONException.
			String[] content = ((String) contentStr).split("\\r\\n\\r\\n");
			for (int i = 0; i < content.length; i++) {
				if (content[i].contains("repackingTime")) {
					String[] msg = content[i].split("\\r\\n");
					for (int j = 0; j < msg.length; j++) {
						if (msg[j].contains("repackingTime")) {
							slotBinding = msg[j];
						}
					}

				}
			}
			// Every '[' and ']' in the line is removed, which turns a one-element array such as
			// [{...}] into a bare object; brackets inside string values are removed as well.
			slotBinding = slotBinding.replaceAll("\\[", "").replaceAll("\\]",
					"");

			// parse http request
			JSONObject requestObj = new JSONObject(slotBinding);
			
			// create command
			ICommand command = CommandCreator
					.getInstance()
					.createCommand("BestRepacking", requestObj);
			// execute command
			if (WebCommandExecutor.getInstance().executeCmd(command)) {
				// A true result from executeCmd maps to status "1" and false maps to "0"; when
				// parsing fails instead, only the log task runs and nothing is written back on the
				// channel.
				sendResultToBestPad(connection, "1");
			} else {
				sendResultToBestPad(connection, "0");
			}
		} catch (JSONException ex) {
			// write log
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Slot bind Json Service Error : exception info : ",
							2));
		}
	}

	/**
	 * 
	 * Description :send response to the best pad
	 * 
	 * @param channel
	 * @param status 0 : failed
	 *               1 : success
	 */
	private void sendResultToBestPad(Channel channel, String status) {
		// Builds a 200 reply whose JSON body always carries result "success"; only the status
		// field tells the caller whether the command worked.
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
				HttpResponseStatus.OK);
		response.setStatus(HttpResponseStatus.OK);

		// set response header
		response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, "UTF-8");
		response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/json");

		// set dummy response content
		HashMap<String, String> dummyContentMap = new HashMap<String, String>();
		dummyContentMap.put("status", status);
		dummyContentMap.put("result", "success");
		JSONObject dummyContentObj = new JSONObject(dummyContentMap);

		String dummyContentStr = dummyContentObj.toString();
		// Content-Length comes from limit(), which equals the byte length of the body under the
		// platform charset. For {"status":"1","result":"success"} that is 33 bytes, whatever order
		// the HashMap emits the keys in.
		ByteBuffer rawContent = ByteBuffer.wrap(dummyContentStr.getBytes());
		rawContent.rewind();

		// convert byte buffer to channel buffer
		ChannelBuffer channelBuffer = ChannelBuffers.wrappedBuffer(rawContent);

		// set the content to the response
		response.headers().set(HttpHeaders.Names.CONTENT_LENGTH,
				rawContent.limit());
		response.setContent(channelBuffer);

		// send back response
		HttpChannelManager.getInstance().commitResponse(channel, response,
				false);
	}

}
