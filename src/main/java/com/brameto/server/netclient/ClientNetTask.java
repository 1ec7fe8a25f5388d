/*
 * Runs as a named thread that asks DefaultClientManager to check and reconnect its client, then
 * sleeps two seconds, repeating until the thread is interrupted.
 */
package com.brameto.server.netclient;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import org.apache.log4j.Logger;

public class ClientNetTask extends Thread {
    private static final Logger logger = Logger.getLogger(ClientNetTask.class);

    /**
     * 重连间隔2秒
     */
    private static final int RECONNECT_INTERVAL = 2000;

    public ClientNetTask() {
        setName("Client-Net-Task");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                DefaultClientManager.getInstance().checkClientStatus();
                Thread.sleep(RECONNECT_INTERVAL);
            } catch (final Exception ex) {
                if (ex instanceof InterruptedException) {
                    // Restoring the interrupt flag lets the while condition end the loop after the
                    // log call; other exceptions are logged and the loop goes on without sleeping
                    // for that pass.
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                        "[ClientNetTask.run] Catch an exception [" + ex.getMessage() + "]",2));
            }
        }
    }
}
