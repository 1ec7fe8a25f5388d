package com.brameto.common.framedecoder;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.frameserver.FrameBaseManager;
import com.brameto.common.framedecoder.decoders.EchoTimeDecoder;

/**
 * This class is the super class for frame decoder manager in common.
 * </p>
 * 
 *
 */
public abstract class CommonFrameDecoderManager extends FrameBaseManager {

    /** {@inheritDoc} */
    @Override
    public Decoder getDecoderByCommandNum(byte command) {
        // Subclass decoders are tried first, so they override any command this class would handle.
        Decoder frameDecoder = doBaseDecoderByCommand(command);
        if (frameDecoder != null) {
            return frameDecoder;
        }
        // No command is handled here, so an unknown command yields null.
        switch (command) {
        default:
            break;
        }
        return frameDecoder;
    }

    /** {@inheritDoc} */
    @Override
    public void initDecoderContainer() {

        // EchoTime is registered before the subclass decoders, so a subclass adding the same name
        // comes after it.
        addDecoder(EchoTimeDecoder.NAME, EchoTimeDecoder.getInstance());
        
        initBaseDecoders();

    }

    /**
     * <ul>
     * <li>handle base frame decoder.
     * </ul>
     * 
     * @param command command number
     * @return Decoder decoder
     */
    public abstract Decoder doBaseDecoderByCommand(byte command);

    /**
     * <ul>
     * <li>initial base decoders;
     * </ul>
     */
    public abstract void initBaseDecoders();
}
