/*
 * Reads a PLC clock value from a sync frame and compares it with the server clock at receipt. The
 * result is broadcast as an EchoTime JSON message to every registered JSON channel. The PLC
 * channel gets no reply. Exceptions are logged and ignored.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * Check Time with PLC
 * The PLC time is read as a big endian long at byte position 3,
 * the difference to the server time is sent to all JSON channels.
 *
 */
public class PlcSyncDecoder implements Decoder{
    protected static final Logger logger = Logger.getLogger(PlcSyncDecoder.class);
    private static final int TIME_BUFFER_POSITION = 3;

    private static class DecoderHolder {
        private static final PlcSyncDecoder INSTANCE = new PlcSyncDecoder();
    }

    public static PlcSyncDecoder getInstance() {
        return DecoderHolder.INSTANCE;
    }

    private PlcSyncDecoder() {

    }
    @Override
    public void doDecode(Channel channel, Object message) {
        try {
            byte[] content = (byte[]) (byte[]) message;
            // Eight bytes starting at position 3 form the big-endian millisecond time from the
            // PLC.
            long plcTime = FrameUtils.getInstance().getLongBigEndian(TIME_BUFFER_POSITION, content);
            long now = System.currentTimeMillis();

            sendToRemoteLogger(plcTime, now);

        } catch (Exception ex) {
            LogUtil.LogError(logger, "EchoTime Decode Catch Exception : "
                    + ex.getMessage());
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The delta is server minus PLC time; for example, plcTime 1000 and now 1250 give "250ms", and
     * a negative delta means the PLC clock is ahead. With no JSON channels registered, nothing is
     * sent. getBytes uses the platform default charset.
     */
    private void sendToRemoteLogger(long plcTime, long now) {
        JSONObject echoTime = new JSONObject();
        String delta = String.valueOf(now - plcTime) + "ms";
        echoTime.put("ServiceName", "EchoTime");
        echoTime.put("plcTime", plcTime);
        echoTime.put("serverTime", now);
        echoTime.put("delta", delta);
        String echoTimeStr = echoTime.toString();

        for (Channel channel : JsonChannelManager.getInstance()
                .getChannelList()) {
            JsonChannelManager.getInstance().commitResponse(channel,
                    echoTimeStr.getBytes(), false);
        }
    }


    public static final String NAME = "PlcSync";
}
