/*
 * Handles the complement_info HTTP call. The JSON body is parsed and the SortInfo cached for
 * trayCode is looked up. Its slot and chute lists are replaced with numbers taken from
 * sortPortCode, and it is passed to SortInfoManager. A sort command is then built and sent to the
 * sorter channel found by pipeline, and the caller receives a success JSON. An unknown tray or any
 * JSONException returns the fail JSON instead.
 */
package com.brameto.server.httpservice.serivces;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.data.CrossSorterInfo;
import com.brameto.server.components.data.SortInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sortInfo service
 *
 */
public class ComplementInfo implements HttpService {

    /**
     * Matched by HttpServiceManager against the last URI segment.
     */
    public final static String NAME = "complement_info";

    private static final Logger logger = Logger.getLogger(ComplementInfo.class);

    // {
    // "sortingId":"24d51d14-e73f-4912-a10a-f08eb2e96975_4-195_2",
    // "trayCode":"4-195",
    // "billCode":"oioddxx1",
    // "pipeline":"4",
    // "sortSource":"",
    // "sortCode":"25",
    // "sortPortCode":[ 
    // "DPT_A-DPT_A-C086",
    // "DPT_A-DPT_A-C087",
    // "DPT_A-DPT_A-C088", 
    // "DPT_A-DPT_A-C089"]}

    @Override
    public void handleRequest(final Channel channel, final Object content, final HttpRequest request) {
        // Only JSONException is caught here; other runtime exceptions, such as
        // NumberFormatException from getChuteCodes, propagate to HttpServiceManager, which logs
        // them and sends no reply.
        try {
            // handle it in plc
            JSONObject responseObj = new JSONObject(content.toString());
            LogUtil.LogDebug(logger, "[ComplementInfo] complementInfo: " + responseObj);
            // The values of these calls are discarded, but each still requires its key to be
            // present, or JSONException produces the fail reply.
            responseObj.getString("sortingId");
            String trayCode = responseObj.getString("trayCode");
            responseObj.getString("billCode");
            String pipeline = responseObj.getString("pipeline");
            responseObj.getString("sortSource");
            responseObj.getString("sortCode");
            // A null result means no sort info is cached for this tray, so the caller gets the
            // fail reply and nothing is sent to the sorter.
            SortInfo sortInfo = SortInfoManager.getInstance().getSortInfo(trayCode);
            if (sortInfo == null) {
                SubmitResponseContent(channel, request, createFailRequest());
                return;
            }

            // Must run before handleSortInfoResult and createSortCmdWithCarID, which work on the
            // replaced lists.
            getChuteCodes(responseObj, sortInfo);
            SortInfoManager.getInstance().handleSortInfoResult(sortInfo);

            byte[] sortResultBuffer = SortProtocolCreator.getInstance().createSortCmdWithCarID(sortInfo);
            // Send failures or an unknown pipeline are only logged inside sendToPlcChannel, so the
            // success reply below is still sent.
            sendToPlcChannel(sortResultBuffer, pipeline);

            JSONObject jsonObj = createRequest();
            SubmitResponseContent(channel, request, jsonObj);
        } catch (JSONException ex) {
            // The fail reply is written before the error is logged.
            SubmitResponseContent(channel, request, createFailRequest());
            LogUtil.LogError(logger, "[updateCacheNotice] Catch Exception : :" + ex.toString());
        }
    }

    private void SubmitResponseContent(final Channel channel, final HttpRequest request, final JSONObject jsonObj) {
        HttpResponse response = SortProtocolCreator.getInstance().createHttpResponse(request, jsonObj.toString());
        HttpChannelManager.getInstance().commitResponse(channel, response, true);
    }

    /**
     * Body of the success reply.
     */
    private JSONObject createRequest() {
        JSONObject requestObj = new JSONObject();
        requestObj.put("status", "success");
        requestObj.put("statusCode", "OK");
        requestObj.put("statusInfo", "OK");
        requestObj.put("remark", "OK");
        return requestObj;
    }

    /**
     * The "400" is a string field in the JSON body.
     */
    private JSONObject createFailRequest() {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("status", "fail");
        jsonObj.put("statusCode", "400");
        jsonObj.put("statusInfo", "参数不合法!");
        jsonObj.put("remark", "无");
        return jsonObj;
    }

    /**
     * Example: ["DPT_A-DPT_A-C086","DPT_A-DPT_A-C087"] clears both lists, then gives slots [86,
     * 87], chute codes ["086","087"] and errorCodeSVR 200. An empty array leaves the lists
     * untouched and sets errorCodeSVR to 1. A code shorter than three characters throws
     * StringIndexOutOfBoundsException.
     */
    private void getChuteCodes(final JSONObject responseObj, final SortInfo sortInfo) {
        JSONArray chuteCodeArray = responseObj.getJSONArray("sortPortCode");
        String chuteCode = "";
        int chuteCodeLength = chuteCodeArray.length();
        if (chuteCodeLength > 0) {
            sortInfo.getSlotsList().clear();
            sortInfo.getChuteCodeList().clear();
            // The upstream decided: the success code of the built SortInfoManager keeps these slots.
            sortInfo.setErrorCodeSVR(200);
        }else{
            sortInfo.setErrorCodeSVR(1);
        }
        for (int i = 0; i < chuteCodeLength; i++) {
            chuteCode = chuteCodeArray.getString(i);
            // the slot number is the last three characters of the port code
            chuteCode = chuteCode.substring(chuteCode.length() - 3);
            // parseInt drops leading zeros, so "086" becomes slot 86 while the chute list keeps
            // the text "086".
            sortInfo.getSlotsList().add(Integer.valueOf(Integer.parseInt(chuteCode)));
            sortInfo.getChuteCodeList().add(chuteCode);
        }
    }

    private void sendToPlcChannel(final byte[] sortResultBuffer, final String pipeline) {
        try {
            // The pipeline string from the request selects the sorter; if no sorter matches, the
            // command is not sent.
            CrossSorterInfo crossSorterInfo = SorterManager.getInstance().getCrossSorterByPipeline(pipeline);
            if (crossSorterInfo == null) {
                LogUtil.LogDebug(logger, "[ComplementInfo]: Pipeline not found!  --" + pipeline);
                return;
            }
            Channel tmpChannel = crossSorterInfo.getSorterChannel();
            FrameChannelManager.getInstance().commitResponse(tmpChannel, sortResultBuffer, false);
        } catch (Exception ex) {
            // Errors are logged only; the HTTP caller is not told that the send failed.
            LogUtil.LogError(logger, "[ComplementInfo]:" + "[sendToPlcChannel] ," + "[Message]:[Send sort result to plc channels error : " + ex.getMessage()
                    + "]");
        }
    }

}
