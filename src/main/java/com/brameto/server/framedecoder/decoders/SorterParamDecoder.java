/*
 * Builds a fixed-size reply frame for the sorter parameter request and commits it on the same
 * channel. The frame holds the shared reply header, a command code, the configured turn number and
 * a one-byte serial number. Each call consumes one serial number by storing the incremented value
 * back in ServerManager.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.server.ServerManager;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.components.SorterParameter;

import org.jboss.netty.channel.Channel;

public class SorterParamDecoder implements Decoder {
    public static final String NAME = "SorterParam";
    private static final int MAX_LOOP_CIRCLE_BUFFER_SIZE = 1;
    private static final int SORTER_PARAMS_COMMAND_BUFFER_SIZE = 1;

    /**
     * The holder class is loaded on the first call to getSorterParamDecoder, so the JVM's class
     * initialization creates the single instance lazily and once.
     */
    private static class SorterParamDecoderHolder {
        private static SorterParamDecoder INSTANCE = new SorterParamDecoder();
    }

    static public SorterParamDecoder getSorterParamDecoder() {
        return SorterParamDecoderHolder.INSTANCE;
    }

    private SorterParamDecoder() {

    }
    @Override
    public void doDecode(Channel channel, Object message) {
        // One byte each for the command code, the turn number and the serial number follows the
        // header, so an n-byte header gives an (n + 3)-byte frame that the writes below fill
        // exactly.
        int cacheSize = CommonDefines.REPLY_HEADER.length + MAX_LOOP_CIRCLE_BUFFER_SIZE + 1 + SORTER_PARAMS_COMMAND_BUFFER_SIZE;
        byte[] cache = new byte[cacheSize];
        int pos = 0;

        byte[] REPLY_HEADER_BUFFER = CommonDefines.REPLY_HEADER;
        System.arraycopy(REPLY_HEADER_BUFFER,0,cache,pos,REPLY_HEADER_BUFFER.length);
        pos += REPLY_HEADER_BUFFER.length;

        // sorter parameter command code
        byte[] SORTER_PARAM_BUFFER = {11};
        System.arraycopy(SORTER_PARAM_BUFFER,0,cache,pos,SORTER_PARAM_BUFFER.length);
        pos += SORTER_PARAM_BUFFER.length;

        // The turn number is narrowed to a byte, keeping only its low 8 bits; for example 300 is
        // sent as 44.
        byte[] MAX_LOOP_BUFFER = {(byte) SorterParameter.getInstance().getTurnNumber()};
        System.arraycopy(MAX_LOOP_BUFFER,0,cache,pos,MAX_LOOP_BUFFER.length);
        pos += MAX_LOOP_BUFFER.length;

        int serialNumber = ServerManager.getInstance().getSerialNumber();
        byte[] serialNumberBuffer = {(byte) serialNumber};
        System.arraycopy(serialNumberBuffer,0,cache,pos,serialNumberBuffer.length);
        pos += serialNumberBuffer.length;

        // The value already written is the one sent, and the incremented int is stored for the
        // next frame while only its low byte goes on the wire, so after 255 the value 256 is
        // stored and sent as 0.
        serialNumber ++;
        ServerManager.getInstance().setSerialNumber(serialNumber);

        FrameChannelManager.getInstance().commitResponse(channel, cache, false);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
