/*
 * Registers a client for video on a given platform. After checking that ServiceName is
 * "RegistVideo", it resolves platId to a PlatInstance and builds a success reply carrying isUseVC
 * and the FTP settings from LuolaiCommonParams. It then lets the platform process the request
 * through handleVideoRegistCommand, and only afterwards commits the reply on the same channel.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端视频注册服务处理
 */
public class RegistVideoJsonService implements JsonService {

    public static final String NAME = "RegistVideo";

    private static final Logger logger = Logger.getLogger(RegistVideoJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            JSONObject request = (JSONObject) content;
            String name = request.getString("ServiceName");
            // A request with a different ServiceName returns silently.
            if (name == null || !name.equals(RegistVideoJsonService.NAME)) {
                return;
            }
            String platId = request.getString("platId");
            PlatInstance plat = PlatInstanceManager.getInstance().getPlatById(platId);
            // Unknown platform ids go to sendErrorPlatIdResponse and return before both the
            // platform handler and the success reply.
            if (plat == null) {
                sendErrorPlatIdResponse(channel, platId);
                return;
            }
            JSONObject contentObj = new JSONObject();
            contentObj.put("ServiceName", "RegistVideo");
            // Once the platform exists the result is fixed to "success"; it does not depend on
            // what handleVideoRegistCommand does.
            contentObj.put("Result", "success");
            contentObj.put("isUseVC", String.valueOf(LuolaiCommonParams.getInstance().getIsUseVC()));
            contentObj.put("ftpUrl", LuolaiCommonParams.getInstance().getFtpUrl());
            contentObj.put("ftpUser", LuolaiCommonParams.getInstance().getFtpUser());
            contentObj.put("ftpPwd", LuolaiCommonParams.getInstance().getFtpPwd());

            // The platform handler runs before the reply is committed; if it throws a
            // JSONException, the prepared reply is never sent.
            plat.handleVideoRegistCommand(channel, request);

            String requestContent = contentObj.toString();
            JsonChannelManager.getInstance().commitResponse(channel, requestContent.getBytes(), false);

        } catch (JSONException ex) {
            // Only JSONException is caught; other runtime exceptions propagate to the caller.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "RegistVideoJsonService Service Error : exception info : ", 2));
        }
    }

    private void sendErrorPlatIdResponse(Channel channel, String platId) {

    }
}
