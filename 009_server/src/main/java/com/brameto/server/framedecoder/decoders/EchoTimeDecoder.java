/*
 * Handles echo-time frames: it reads a timestamp from a received frame, compares it with the
 * server clock and broadcasts the result as JSON to every channel held by JsonChannelManager. A
 * single lazily created instance is shared through getInstance, and doDecode is the entry point,
 * which hands the JSON building and the broadcast to sendToRemoteLogger.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class EchoTimeDecoder implements Decoder {

    public static final String NAME = "EchoTime";

    private static class EchoTimeDecoderHolder {
        private static final EchoTimeDecoder INSTANCE = new EchoTimeDecoder();
    }

    protected static final Logger logger = Logger.getLogger(EchoTimeDecoder.class);

    /**
     * Byte offset where the timestamp starts; it sits right after byte 2, which DecoderManager
     * reads as the command number.
     */
    private final static int TIME_BUFFER_POSITION = 3;

    public static EchoTimeDecoder getInstance() {
        return EchoTimeDecoderHolder.INSTANCE;
    }

    private EchoTimeDecoder() {
    }

    @Override
    public void doDecode(Channel channel, Object message) {
        try {
            byte[] content = (byte[]) message;
            long plcTime = FrameUtils.getInstance().getLongBigEndian(TIME_BUFFER_POSITION, content);
            long now = System.currentTimeMillis();
            sendToRemoteLogger(plcTime, now);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "EchoTime Decode Catch Exception : " + ex.getMessage(), 2));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    private void sendToRemoteLogger(long plcTime, long now) {
        JSONObject echoTime = new JSONObject();
        // For example, plcTime 1000 and now 1250 give "250ms"; the value is negative when the
        // frame's time is later than the server's.
        String delta = String.valueOf(now - plcTime) + "ms";
        echoTime.put("ServiceName", "EchoTime");
        echoTime.put("plcTime", plcTime);
        echoTime.put("serverTime", now);
        echoTime.put("delta", delta);
        String echoTimeStr = echoTime.toString();
        // The same bytes are committed to each listed channel; with no channels, nothing is sent.
        for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
            JsonChannelManager.getInstance().commitResponse(channel, echoTimeStr.getBytes(), false);
        }
    }

}
