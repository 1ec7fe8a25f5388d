package com.brameto.common.common.frameclient.connection;

/**
 * Constants shared by the transport layer.
 */
public class TransportConstants {
    /**
     * char delimiter value, 0x00.
     */
    public static final char  DELIMITER = 0;
}
