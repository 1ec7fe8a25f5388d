/*
 * Replies to the requesting channel with the fixed JSON object
 * {"ServiceName":"BusyStatus","Result":"busy"}, whatever the request holds.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * 回复忙碌状态
 */

public class BusyStatusCheckJsonService implements JsonService {

	public static final String NAME = "BusyStatus";

	private static final Logger logger = Logger.getLogger(BusyStatusCheckJsonService.class);

	private static int spareTime = 60 * 1000;

	@Override
	public void handleRequest(Channel channel, Object content) {
        try {
            // The incoming content is never read, so any request routed here gets the same reply.
            JSONObject contentObj = new JSONObject();
            contentObj.put("ServiceName", NAME);
            new Date().getTime();
            contentObj.put("Result", "busy");
            String requestContent = contentObj.toString();
            // getBytes uses the platform default charset; the body is plain ASCII, so any common
            // default gives the same bytes.
            JsonChannelManager.getInstance().commitResponse(channel, requestContent.getBytes(), false);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[BusyStatusCheck.handleRequest] error : " + e.getMessage(), 2));
        }
    }

}
