/*
 * A background thread walks the clients registered in DataClientManager every five seconds and
 * asks each disconnected one to reconnect. DataClientManager owns one instance and starts it from
 * its init, and the loop ends once the thread is interrupted.
 */
package com.brameto.common.dataclient;

import com.brameto.common.common.frameclient.IClient;
import com.brameto.common.log.LogUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is a network task thread.
 * </p>
 * 
 *
 */
public class DataClientNetTask extends Thread {

    /** ClientNetTask's Logger. */
    private static final Logger logger = Logger.getLogger(DataClientNetTask.class);

    /** Reconnect interval. */
    private static final int RECONNECT_INTERVAL = 5000;

    /** Public constructor. */
    public DataClientNetTask() {
        this.setName("Data-Client-Net-Task");
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The live concurrent map is read on each pass, so clients added or removed
                // meanwhile are picked up.
                Map<String, IClient> clients = DataClientManager.getInstance().getClientList();
                for (IClient clientData : clients.values()) {
                    if (clientData != null && clientData.isConnected() == false) {
                        LogUtil.LogDebug(logger, "[DataClient.NetTask] Reconnect to common");
                        clientData.doReconnected();
                    }
                }
                Thread.sleep(RECONNECT_INTERVAL);
            } catch (Exception ex) {
                // Sleep clears the interrupt flag when it throws, so the flag is set again to end
                // the loop; other exceptions are only logged, and the next pass starts without the
                // pause.
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                LogUtil.LogError(logger, "[DataClient.NetTask] Catch an exception [" + ex.getMessage() + "]");
            }
        }
    }
}
