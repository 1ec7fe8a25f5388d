/*
 * Forwards a "DelOrder" request to the plat named by its platId, passing the channel and the whole
 * request so the plat can do the deletion and reply. Requests under another name are ignored.
 * Unknown plat ids go to sendErrorPlatIdResponse instead of a plat, and that method's body is
 * empty, so nothing is sent back.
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

public class DelOrderJsonService implements JsonService {
    public static final String NAME = "DelOrder";
    private static final Logger logger = Logger.getLogger(DelOrderJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            JSONObject request = (JSONObject) content;
            String name = request.getString("ServiceName");
            // Guards against a request routed here under another name, which is then ignored.
            if (name == null || !name.equals(NAME)) {
                return;
            }

            // A missing platId throws JSONException, which the catch only logs.
            String platId = request.getString("platId");
            PlatInstance plat = PlatInstanceManager.getInstance().getPlatById(platId);
            if (plat == null) {
                sendErrorPlatIdResponse(channel, platId);
                return;
            }
            // The plat gets the request's channel along with the request, so it can answer on that
            // channel itself.
            plat.handleDelOrder(channel, request);
        } catch (JSONException ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Barcode Scanned Json Service Error : exception info : ", 2));
        }
    }

    private void sendErrorPlatIdResponse(Channel channel, String platId) {
    }
}
