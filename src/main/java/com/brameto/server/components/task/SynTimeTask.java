/*
 * Runs as a named background thread, obtained through a lazily built shared instance, that asks
 * the web side to synchronize time. Each pass builds a "WebSynTime" command with CommandCreator,
 * runs it through WebCommandExecutor, then sleeps six hours. Exceptions are logged at level 2 and
 * the loop continues; only an interrupt ends it.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;

import org.apache.log4j.Logger;

public class SynTimeTask extends Thread {

    /**
     * The holder class delays building the shared instance until the first getInstance call loads
     * it.
     */
    private static class SynTimeTaskHolder {
        private static final SynTimeTask INSTANCE = new SynTimeTask();
    }

    private static final Logger logger = Logger.getLogger(SynTimeTask.class);

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 milliseconds, six hours, well inside int range.
     */
    private static final int REQUEST_INTERVAL = 6 * 60 * 60 * 1000;

    public static SynTimeTask getInstance() {
        return SynTimeTaskHolder.INSTANCE;
    }

    public SynTimeTask() {
        this.setName("SynTime-Task");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The sync runs before the first sleep, so it fires as soon as the thread starts.
                doHandleSynTime();
                Thread.sleep(REQUEST_INTERVAL);
            } catch (Exception ex) {
                if (ex instanceof InterruptedException) {
                    // Catching InterruptedException clears the interrupt flag; setting it again
                    // lets the while check end the loop after the log entry.
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                        "Catch an exception [" + ex.getMessage() + "]", 2));
            }
        }
    }

    private void doHandleSynTime() {
        ICommand command = CommandCreator.getInstance().createCommand("WebSynTime", null);
        WebCommandExecutor.getInstance().executeCmd(command);
    }
}
