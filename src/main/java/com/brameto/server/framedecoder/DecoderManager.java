/*
 * Routes incoming binary frames to decoders according to a command byte. Each handleRequest call
 * starts a new thread, which checks that the message is a byte array, reads the command number at
 * index 2 and hands the frame to the matching decoder from the container. init must run first,
 * because it is the only place the EchoTime decoder is registered; postInitProcess only logs the
 * request mode, and the channel connect and disconnect callbacks do nothing.
 */
package com.brameto.server.framedecoder;

import com.brameto.common.RequestHandler;
import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.decoder.DecoderContainer;
import com.brameto.common.common.decoder.DefaultDecoderContainer;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.framedecoder.decoders.EchoTimeDecoder;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class DecoderManager implements RequestHandler {
    private static class FrameDecoderManagerHolder {
        private static final DecoderManager INSTANCE = new DecoderManager();
    }

    protected final static Logger logger = Logger.getLogger(DecoderManager.class);

    public static DecoderManager getInstance() {
        return FrameDecoderManagerHolder.INSTANCE;
    }

    /**
     * Name-to-decoder registry, filled by initDecoderContainer and read by getDecoderByCommandNum.
     */
    private final DecoderContainer decoderContainer = new DefaultDecoderContainer();

    private DecoderManager() {
    }

    @Override
    public void handleRequest(Channel channel, Object message) {

        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] content;
                    if (message instanceof byte[]) {
                        content = (byte[]) message;
                    } else {
                        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                                "[FrameDecoderManager.handleRequest] Message is not instance of byte[].", 1));
                        // A message that is not a byte array gets an error reply through
                        // FrameChannelManager and is not decoded.
                        FrameChannelManager.getInstance().commitResponse(channel, CommonDefines.ERROR_MESSAGE, true);
                        return;
                    }
                    // A frame shorter than three bytes throws here; the catch below logs it, and
                    // no reply is sent.
                    byte command = content[2];
                    Decoder frameDecoder = getDecoderByCommandNum(command);
                    // An unknown command number gives a null decoder, so the frame is dropped
                    // without a reply.
                    if (frameDecoder != null) {
                        frameDecoder.doDecode(channel, message);
                    }
                } catch (Exception ex) {
                    LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                            "[FrameDecoderManager.handleRequest] catch exception : " + ex.getMessage(), 2));
                    // Keeps the interrupt status set on the worker thread.
                    if (ex instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        executeInNewThread(executeRunnable);
    }

    public void init() {
        initDecoderContainer();
    }

    public void postInitProcess() {
        String requestMode = "Request In New Thread";

        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                "[FrameDecoderManager.postInitProcess] Initialize successfully,] reqeust mode:["
                        + requestMode + "]",
                3));
    }

    @Override
    public void onChannelConnected(Channel channel) {
    }

    @Override
    public void onChannelDisconnected(Channel channel) {
    }

    /**
     * Maps the command byte to a container name: 17 goes to "EchoTime" and -2 to "none", and every
     * other value returns null. Because Java bytes are signed, a wire value of 0xFE reads as -2.
     */
    protected Decoder getDecoderByCommandNum(byte command) {
        Decoder frameDecoder = null;
        switch (command) {
            case -2:
                frameDecoder = decoderContainer.getDecoder("none");
                break;
            case 17:
                frameDecoder = decoderContainer.getDecoder("EchoTime");
                break;
            default:
                break;
        }
        return frameDecoder;
    }

    /**
     * Starts one unpooled thread per request, so requests run concurrently with no ordering
     * between them.
     */
    private void executeInNewThread(final Runnable executeRunnable) {
        new Thread(executeRunnable).start();
    }

    private void initDecoderContainer() {
        decoderContainer.addDecoder("EchoTime", EchoTimeDecoder.getInstance());
    }

}
