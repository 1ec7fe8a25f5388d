/*
 * Logs the request's ServiceName and has JsonServiceManager broadcast an Echo packet to every
 * connected JSON channel, the sender included. Unlike the CheckTime and DelOrder handlers, it does
 * not check that the name matches its own NAME.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.jsonservice.JsonServiceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class EchoJsonService implements JsonService {

    public static final String NAME = "Echo";

    private static final Logger logger = Logger.getLogger(EchoJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            JSONObject request = (JSONObject) content;
            // getString throws JSONException when ServiceName is missing, and that is logged by
            // the catch below.
            String name = request.getString("ServiceName");
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Echo Json Service request name : " + name, 3));
            JsonServiceManager.getInstance().sendEchoDataToRemoteLogger();
        } catch (JSONException ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Dummy Json Service Error : exception info : ", 2));
        }
    }

}
