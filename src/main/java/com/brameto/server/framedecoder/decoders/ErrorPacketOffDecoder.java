/*
 * Decoder registered for command 11 frames that accepts them with no effect: doDecode is empty, so
 * no state changes and no reply is sent. getName returns NAME, the key the manager registers it
 * under.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class ErrorPacketOffDecoder
    implements Decoder
{
    protected static final Logger logger = Logger.getLogger(ErrorPacketOffDecoder.class);
    
    public static final String NAME = "ErrorPacketOff";
    
    public static ErrorPacketOffDecoder getInstance()
    {
        return DecoderHolder.INSTANCE;
    }
    
    private static class DecoderHolder
    {
        private static final ErrorPacketOffDecoder INSTANCE = new ErrorPacketOffDecoder();
    }
    
    private ErrorPacketOffDecoder()
    {
    }
    
    @Override
    public void doDecode(Channel channel, Object message)
    {
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }
}
