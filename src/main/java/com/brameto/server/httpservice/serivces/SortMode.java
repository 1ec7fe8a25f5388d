/*
 * Answers the sort_mode HTTP call. The body must be a JSON object containing a pipeline string,
 * but that value is not used. The success reply carries the current sort mode from MachineParams
 * in its remark field. Invalid JSON or a missing pipeline gets the fail JSON with statusCode
 * "400". Both replies are written through HttpChannelManager.
 */
package com.brameto.server.httpservice.serivces;

import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.SortProtocolCreator;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sortMode service
 *
 */
public class SortMode implements HttpService {

    /**
     * Matched by HttpServiceManager against the last URI segment.
     */
    public final static String NAME = "sort_mode";

    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(SortMode.class);

    // {"pipeline":"1"}
    // {"remark":"2","status":"success","statusCode":"OK","statusInfo":"OK"}

    @Override
    public void handleRequest(final Channel channel, final Object content, final HttpRequest request) {
        try {
            JSONObject responseObj = new JSONObject(content.toString());
            LogUtil.LogDebug(logger, "[SortMode] sort_mode: " + responseObj);
            // Serves only as a presence check: a missing key throws JSONException and leads to the
            // fail reply.
            responseObj.getString("pipeline");
            JSONObject jsonObj = createRequest();
            SubmitResponseContent(channel, request, jsonObj);
        } catch (JSONException ex) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("status", "fail");
            jsonObj.put("statusCode", "400");
            jsonObj.put("statusInfo", "参数不合法!");
            jsonObj.put("remark", "无");
            SubmitResponseContent(channel, request, jsonObj);
            LogUtil.LogError(logger, "[SortMode] Catch Exception : :" + ex.toString());
        }
    }

    private void SubmitResponseContent(final Channel channel, final HttpRequest request, final JSONObject jsonObj) {
        HttpResponse response = SortProtocolCreator.getInstance().createHttpResponse(request, jsonObj.toString());
        HttpChannelManager.getInstance().commitResponse(channel, response, true);
    }

    private JSONObject createRequest() {
        JSONObject requestObj = new JSONObject();
        requestObj.put("status", "success");
        requestObj.put("statusCode", "OK");
        requestObj.put("statusInfo", "OK");
        // The sort mode goes in remark, as with "2" in the sample reply above.
        requestObj.put("remark", MachineParams.getInstance().getSortMode());
        return requestObj;
    }
}
