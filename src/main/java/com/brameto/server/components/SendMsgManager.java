/*
 * Singleton that broadcasts one JSON object to all connected clients: first to each channel held
 * by JsonChannelManager as bytes, then to each websocket channel tracked by ChannelsManager as
 * text.
 */
package com.brameto.server.components;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.websocket.WebSocketChannelManager;
import com.brameto.server.components.data.KeepAliveInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class SendMsgManager {

    /**
     * @return the instance
     */
    public static SendMsgManager getInstance() {
        return SendMsgManagerHolder.INSTANCE;
    }

    protected final static Logger     logger           = Logger.getLogger(SendMsgManager.class);

    private static class SendMsgManagerHolder {
        private static final SendMsgManager INSTANCE = new SendMsgManager();
    }

    public void SendToClients(JSONObject sendObj) {
        for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
            // The JSON text is rebuilt for every channel, and getBytes with no argument uses the
            // platform default charset.
            JsonChannelManager.getInstance().commitResponse(channel, sendObj.toString().getBytes(), false);
        }

        // Websocket entries not yet removed by handlerOverTimeLink are still included, even if
        // they have gone quiet.
        for (KeepAliveInfo keepAliveInfo : ChannelsManager.getInstance().getWebSocketChannels()) {
            WebSocketChannelManager.getInstance().commitResponse(keepAliveInfo.getChannel(), sendObj.toString(), false);
        }
    }

}
