/*
 * Holds the request handlers registered by ApiController: ping answers with a fixed success
 * result, and createAlarm forwards the alarmDesc field of a JSON body to the default client.
 */
package com.brameto.server.httpServer.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.brameto.server.httpServer.domain.AjaxResult;
import com.brameto.server.httpServer.domain.RequestWrapper;
import com.brameto.server.netclient.DefaultClientManager;

public class HandleController {

    /**
     * GET /ping
     */
    public static Object ping(RequestWrapper request) {
        return AjaxResult.success("pong");
    }

    /**
     * POST /alarm/create
     */
    public static Object createAlarm(RequestWrapper request) {
        try {
            String body = request.getBody();
            // A body that does not parse to a JSON object, such as an array or malformed text,
            // throws here and yields the error result below, not the router's 500.
            JSONObject jsonObject = (JSONObject)JSON.parse(body);
            String alarmDesc = jsonObject.getString("alarmDesc");
            // A missing or empty alarmDesc sends nothing but still reports success.
            if (alarmDesc != null && !alarmDesc.isEmpty()) {
                // getBytes() without an argument encodes with the platform default charset.
                DefaultClientManager.getInstance().sendUploadMsgToDefaultClient(alarmDesc.getBytes());
            }
            return AjaxResult.success("信息接收成功!");
        } catch (Exception e) {
            return AjaxResult.error("信息接收异常!");
        }
    }
}
