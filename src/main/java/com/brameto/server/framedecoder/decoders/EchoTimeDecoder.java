/*
 * Handles command 17 frames. It reads a PLC time as a long from byte 3 onward with FrameUtils and
 * compares it with the server clock. The two times and their difference go out as one JSON message
 * to every channel JsonChannelManager lists, and nothing is returned to the PLC. Exceptions are
 * logged and swallowed.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class EchoTimeDecoder
    implements Decoder
{
    public static final String NAME = "EchoTime";
    protected static final Logger logger = Logger.getLogger(EchoTimeDecoder.class);
    private static final int TIME_BUFFER_POSITION = 3;
    
    public static EchoTimeDecoder getInstance()
    {
        return EchoTimeDecoderHolder.INSTANCE;
    }
    
    private static class EchoTimeDecoderHolder
    {
        private static final EchoTimeDecoder INSTANCE = new EchoTimeDecoder();
    }
    
    private EchoTimeDecoder()
    {
    }
    
    @Override
    public void doDecode(Channel channel, Object message)
    {
        try
        {
            byte[] content = (byte[]) message;
            long plcTime = FrameUtils.getInstance().getLongBigEndian(TIME_BUFFER_POSITION, content);
            long now = System.currentTimeMillis();
            
            sendToRemoteLogger(plcTime, now);
        }
        catch (Exception ex)
        {
            LogUtil.LogError(logger, "EchoTime Decode Catch Exception : " + ex.getMessage());
        }
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }
    
    /**
     * delta is server time minus PLC time; for example, plcTime 1000 and now 1250 give "250ms".
     * The ms suffix holds only if the PLC time is also epoch milliseconds.
     */
    private void sendToRemoteLogger(long plcTime, long now)
    {
        JSONObject echoTime = new JSONObject();
        String delta = String.valueOf(now - plcTime) + "ms";
        echoTime.put("ServiceName", "EchoTime");
        echoTime.put("plcTime", plcTime);
        echoTime.put("serverTime", now);
        echoTime.put("delta", delta);
        
        String echoTimeStr = echoTime.toString();
        // Each listed channel gets the same bytes; with none listed, the message is not sent
        // anywhere.
        for (Channel channel : JsonChannelManager.getInstance().getChannelList())
        {
            JsonChannelManager.getInstance().commitResponse(channel, echoTimeStr.getBytes(), false);
        }
    }
}
