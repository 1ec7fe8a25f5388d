package com.brameto.common.dataclient;

import com.brameto.common.common.frameclient.BaseClient;
import com.brameto.common.log.LogUtil;

import org.apache.log4j.Logger;

/**
 * This class is a client based on socket.
 * </p>
 * 
 *
 */
public class DataClient extends BaseClient {

    /** Class's Logger. */
    protected static final Logger logger = Logger.getLogger(DataClient.class);
    
    /**
     * <ul>
     * <li>send data to common.
     * </ul>
     * 
     * @param content
     *            byte[]
     */
    public void send(byte[] content) {
        try {
            // The false flag is passed through to the connection as it stands.
            connection.send(content, false);
        } catch (Throwable ex) {
            // Any failure, including Errors, is logged and swallowed, so callers never learn that
            // a send failed.
            LogUtil.LogError(logger, "[DataClient.send] Catch an exception [" + ex.getMessage() + "]");
        }
    }
  
}
