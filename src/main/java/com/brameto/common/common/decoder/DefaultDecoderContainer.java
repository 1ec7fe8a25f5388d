/*
 * Keeps decoders in a map keyed by name: addDecoder registers each name once, getDecoder looks a
 * name up, and removeDecoder deletes the entry and returns it.
 */
package com.brameto.common.common.decoder;

import com.brameto.common.log.LogUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Decoder默认容器
 */
public class DefaultDecoderContainer implements DecoderContainer {
    private static final Logger logger = Logger.getLogger(DefaultDecoderContainer.class);

    private final HashMap<String, Decoder> container = new HashMap<String, Decoder>();

    @Override
    public void addDecoder(String decoderName, Decoder decoder) {
        // A second add under a name already present logs an error and ends the JVM with exit
        // status 0; the existing decoder is never replaced.
        if (container.containsKey(decoderName)) {
            LogUtil.LogError(logger, "Init DefaultDecoderContainer Error, The " + decoderName
                    + "is already exit");
            System.exit(0);
        } else {
            container.put(decoderName, decoder);
        }
    }

    @Override
    public Decoder getDecoder(String decoderName) {
        // Returns null for a name that was never added or has been removed.
        return container.get(decoderName);
    }

    @Override
    public Decoder removeDecoder(String decoderName) {
        return container.remove(decoderName);
    }
}
