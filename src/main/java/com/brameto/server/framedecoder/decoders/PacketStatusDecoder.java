/*
 * Lazily created singleton Decoder named by NAME whose doDecode leaves the channel and message
 * untouched.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketStatusDecoder implements Decoder {

    public static final String NAME               = "PacketStatus";
    
    /**
     * Holder idiom: INSTANCE is built on the first getDecoderInstance call, once, under JVM class
     * initialisation.
     */
    private static class PacketStatusDecoderHolder {
        private static final PacketStatusDecoder INSTANCE = new PacketStatusDecoder();
    }

    protected static final Logger logger = Logger.getLogger(PacketStatusDecoder.class);

    private static final int DROPPED_SLOT_ID_POSITION = 8;
    private static final int DROPPED_CAR_ID_POSITION  = 3;
    private static final int DROPPED_PLC_ID_LEN_POSITION = 11;
    private static final int DROPPED_PLC_ID_POSITION     = 12;

    public static PacketStatusDecoder getDecoderInstance() {
        return PacketStatusDecoderHolder.INSTANCE;
    }

    @Override
    public void doDecode(Channel connection, Object message) {

    }


    @Override
    public String getName() {
        return null;
    }
}
