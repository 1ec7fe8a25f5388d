package com.brameto.common.framedecoder.decoders;

import com.brameto.common.utils.FrameUtils;
import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.LogUtil;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * <ul>
 * <li>frame echo time decoder.
 * </ul>
 * 
 *
 */
public class EchoTimeDecoder implements Decoder {

    /** Decoder Name. */
    public static final String NAME = "EchoTime";

    /**
     * <ul>
     * <li>single Instance.
     * </ul>
     */
    private static class EchoTimeDecoderHolder {
        private static final EchoTimeDecoder INSTANCE = new EchoTimeDecoder();
    }

    /** Instance's Logger. */
    protected static final Logger logger = Logger.getLogger(EchoTimeDecoder.class);

    /** buffer position. */
    private static final int TIME_BUFFER_POSITION = 3;

    /**
     * <ul>
     * <li>get singleton.
     * </ul>
     * 
     * @return instance
     */
    public static EchoTimeDecoder getInstance() {
        return EchoTimeDecoderHolder.INSTANCE;
    }

    /**
     * constructor method.
     */
    private EchoTimeDecoder() {
    }

    /** {@inheritDoc} */
    public void doDecode(Channel channel, Object message) {
        try {
            byte[] content = (byte[]) message;
            // Reads a big-endian long starting at byte 3; the message must be a byte array of at
            // least 11 bytes, or the error is only logged.
            long plcTime = FrameUtils.getInstance().getLongBigEndian(TIME_BUFFER_POSITION, content);

            // get the time.
            long now = System.currentTimeMillis();
            sendToRemoteLogger(plcTime, now);
        } catch (Exception ex) {
            LogUtil.LogError(logger, "EchoTime Decode Catch Exception : " + ex.getMessage());
        }
    }

    /** {@inheritDoc} */
    public String getName() {
        return NAME;
    }

    /**
     * <ul>
     * <li>send echo time to remote logger.
     * </ul>
     * 
     * @param plcTime plc time
     * @param now now current system time.
     */
    private void sendToRemoteLogger(long plcTime, long now) {

        JSONObject echoTime = new JSONObject();
        // A positive delta means the server clock is ahead of the received time; for example, 1005
        // minus 1000 gives "5ms".
        String delta = String.valueOf(now - plcTime) + "ms";
        echoTime.put("ServiceName", NAME);
        echoTime.put("plcTime", plcTime);
        echoTime.put("serverTime", now);
        echoTime.put("delta", delta);

        String echoTimeStr = echoTime.toString();
        // The same JSON text goes to every open JSON channel; with no channels, nothing is sent.
        for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
            // getBytes uses the platform default charset.
            JsonChannelManager.getInstance().commitResponse(channel, echoTimeStr.getBytes(), false);
        }
    }
}
