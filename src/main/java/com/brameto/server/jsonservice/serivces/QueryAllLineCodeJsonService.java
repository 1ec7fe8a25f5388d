/*
 * Answers a request by sending back, on the same channel, a JSON object holding the service name
 * and the line code list taken from SorterParams; the request content is never read. A
 * JSONException while building the reply is logged and no reply is sent.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SorterParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAllLineCodeJsonService implements JsonService {
    public static final String NAME = "QueryAllLineCode";
    private static final Logger logger = Logger.getLogger(QueryAllLineCodeJsonService.class);
    @Override
    public void handleRequest(final Channel channel, final Object content) {
        try {
            final Map<String, Object> response = new HashMap<String, Object>();
            response.put("ServiceName", NAME);
            response.put("LineCodeList", SorterParams.getInstance().getLineCodeList());
            final JSONObject responseObj = new JSONObject(response);
            // getBytes() with no argument encodes the JSON text with the platform default charset.
            JsonChannelManager.getInstance().commitResponse(channel, responseObj.toString().getBytes(), false);
        } catch (JSONException ex) {
            LogUtil.LogError(logger, "QueryAllLineCode Get Json Service Error : " + ex.getMessage());
        }
    }
}
