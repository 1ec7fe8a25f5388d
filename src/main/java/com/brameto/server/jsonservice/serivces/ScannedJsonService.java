/*
 * Routes a platform barcode-scan event to its platform. After confirming that ServiceName is
 * "PlatScanned", it resolves platId through PlatInstanceManager and passes the channel and the raw
 * request to handleScannedCommand, which owns any reply.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台条码扫描处理
 */
public class ScannedJsonService implements JsonService {

    public static final String NAME = "PlatScanned";

    private static final Logger logger = Logger.getLogger(ScannedJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            JSONObject request = (JSONObject) content;
            String name = request.getString("ServiceName");
            // A request with a different ServiceName is dropped without a reply.
            if (name == null || !name.equals(ScannedJsonService.NAME)) {
                return;
            }
            String platId = request.getString("platId");
            PlatInstance plat = PlatInstanceManager.getInstance().getPlatById(platId);
            // Unknown platform ids go to sendErrorPlatIdResponse, and the scan is not forwarded.
            if (plat == null) {
                sendErrorPlatIdResponse(channel, platId);
                return;
            }
            plat.handleScannedCommand(channel, request);
        } catch (JSONException ex) {
            // Only JSONException is caught, for example a missing ServiceName or platId; other
            // exceptions propagate to the caller.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Barcode Scanned Json Service Error : exception info : ", 2));
        }
    }
    private void sendErrorPlatIdResponse(Channel channel, String platId) {

    }
}
