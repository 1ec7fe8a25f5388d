/*
 * Handles a slot binding report. The line containing "bindingTime" is pulled from the raw body and
 * parsed as JSON, and its sortPortCode is reduced to a slot id. The matching SlotInfo from
 * SlotManager is updated with the package code and the whole request object. The updated SlotInfo
 * is then passed to SortControllerManager and a fixed success reply is sent. Nothing is sent when
 * the slot is unknown or the JSON cannot be read.
 */
package com.brameto.server.httpservice.best;

import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.SlotInfo;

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
 * slot bind http service
 * 
 */
public class BestSlotBindHttpService implements HttpService {
	public static final String NAME = "/Pack/PortBinding";

	// record the log info
	private static final Logger logger = Logger
			.getLogger(BestSlotBindHttpService.class);

	/**
	 * {"sortPortCode":"PT403313888097203","businessId":null,"packageCode":
	 * "PT20130821111155411302","bindingTime"
	 * :"2013-8-21 11:11:55","bindingSite":"161203308","bindingBy"
	 * :"..."}
	 */
	@Override
	public void handleRequest(Channel connection, Object contentStr,
			HttpRequest request) {

		try {
			String slotBinding = "";
			// Same scan as the repacking handler but keyed on bindingTime: blocks are split at
			// blank lines and lines at CRLF, and the last matching line is kept. With no match,
			// the empty string fails to parse and the JSONException branch logs it.
			String[] content = ((String) contentStr).split("\\r\\n\\r\\n");
			for (int i = 0; i < content.length; i++) {
				if (content[i].contains("bindingTime")) {
					String[] msg = content[i].split("\\r\\n");
					for (int j = 0; j < msg.length; j++) {
						if (msg[j].contains("bindingTime")) {
							slotBinding = msg[j];
						}
					}

				}
			}

			// parse http request
			JSONObject requestObj = new JSONObject(slotBinding);
			String sortPortCode = requestObj.getString("sortPortCode");
			// The last three characters go through Integer.parseInt, so leading zeros are dropped:
			// a code ending in "203" gives "203", and one ending in "007" gives "7". A non-numeric
			// tail throws NumberFormatException, which this try does not catch.
			String slotId = String.valueOf(Integer.parseInt(parseSlotId(sortPortCode)));
			String packCode = requestObj.getString("packageCode");

			// get slot info
			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
			// An unknown slot ends the request here without any reply.
			if (slotInfo == null) {
				return;
			}

			// Both fields are set before the sort controller is notified, so it receives a slot
			// that already carries this binding.
			slotInfo.setPackCode(packCode);
			slotInfo.setRequestObj(requestObj);

			// notify sort controller
			SortControllerManager.getInstance().onSlotBindMessage(slotInfo);

			// return response
			sendBindResponse(connection);

		} catch (JSONException ex) {
			// write log
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Slot bind Json Service Error : exception info : ",
							2));
		}
	}

	// the slot id is the last three characters of the sort port code
	private String parseSlotId(String sortPortCode) {
		// Expects at least three characters; a shorter code makes substring throw
		// StringIndexOutOfBoundsException.
		int len = sortPortCode.length();
		return sortPortCode.substring(len - 3, len);
	}

	private void sendBindResponse(Channel connection) {
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
				HttpResponseStatus.OK);
		response.setStatus(HttpResponseStatus.OK);

		// set response header
		response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, "UTF-8");
		response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/json");

		// set dummy response content
		HashMap<String, String> dummyContentMap = new HashMap<String, String>();
		// Status is always "1" here because this method is reached only after the slot was found
		// and updated; the serialized body is 33 bytes.
		dummyContentMap.put("status", "1");
		dummyContentMap.put("result", "success");
		JSONObject dummyContentObj = new JSONObject(dummyContentMap);

		String dummyContentStr = dummyContentObj.toString();
		ByteBuffer rawContent = ByteBuffer.wrap(dummyContentStr.getBytes());
		rawContent.rewind();

		// convert byte buffer to channel buffer
		ChannelBuffer channelBuffer = ChannelBuffers.wrappedBuffer(rawContent);

		// set the content to the response
		response.headers().set(HttpHeaders.Names.CONTENT_LENGTH,
				rawContent.limit());
		response.setContent(channelBuffer);

		// send back response
		HttpChannelManager.getInstance().commitResponse(connection, response,
				false);
	}

}
