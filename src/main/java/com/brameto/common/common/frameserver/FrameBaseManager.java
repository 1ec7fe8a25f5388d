/*
 * Dispatches inbound server messages to decoders off the I/O thread. handleRequest wraps each
 * message in a task that rejects non-byte[] input, echoes frames not starting 0x01 0x02, and
 * passes the rest to the Decoder the subclass maps from the command byte at index 2. Tasks run in
 * a new thread or in a fixed pool depending on CommonServerParam.NEW_THREAD_EACH_REQUEST. In pool
 * mode init must run first: it builds the pool, then lets the subclass fill the decoder container.
 */
package com.brameto.common.common.frameserver;

import com.brameto.common.CommonServerParam;
import com.brameto.common.business.CommonProtocolDefines;
import com.brameto.common.common.RequestHandler;
import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.decoder.DecoderContainer;
import com.brameto.common.common.decoder.DefaultDecoderContainer;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public abstract class FrameBaseManager implements RequestHandler {
    public static final byte CONNECT_MESSGAE_END = (byte) 0xEE;
    public static final byte CONNECT_MESSGAE_HEAD = (byte) 0xFF;
    protected static final Logger logger = Logger.getLogger(FrameBaseManager.class);

    /**
     * Starts at 8 and is replaced at init by CommonServerParam.DECODER_THREAD_POOL_SIZE when that
     * is positive, so 0 or -5 keeps 8; being static, the last init sets it for every instance.
     */
    private static int ASYNC_EXECUTOR_POOL_SIZE = 8;
    private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Frame-Decode-Task";

    /**
     * Decoders registered by name through addDecoder; lookup by command byte is left to
     * getDecoderByCommandNum.
     */
    private final DecoderContainer decoderContainer = new DefaultDecoderContainer();

    private Executor asyncDecodeExecutor;
    private BlockingQueue<Runnable> asyncDecodeOperationQueue;

    /**
     * Add different decoder which with defferent command id.
     * 
     * @param decoderName
     * @param decoder
     */
    public void addDecoder(String decoderName, Decoder decoder) {
        decoderContainer.addDecoder(decoderName, decoder);
    }

    /**
     * Please make sure there's no DECODER name is same each other.
     * 
     * @param decoderName
     * @return
     */
    public Decoder getDecoder(String decoderName) {
        return decoderContainer.getDecoder(decoderName);
    }

    /**
     * According to command number to query specific decoder.
     * 
     * @param commandNum
     * @return
     */
    public abstract Decoder getDecoderByCommandNum(byte commandNum);

    /**
     * Decodes the message in a new thread or in the pool, depending on configuration. Messages not starting
     * with 0x01 0x02 are echoed back and the channel is closed.
     */
    @Override
    public void handleRequest(final Channel channel, final Object message) {
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Non-byte[] input gets ERROR_MESSAGE written back, and the channel closes
                    // after that write.
                    if (!(message instanceof byte[])) {
                        LogUtil.LogInfo(logger, "[CommonFrameDecoderManager.handleRequest] "
                                + "Message is not instance of byte[].");
                        FrameChannelManager.getInstance().commitResponse(channel, CommonProtocolDefines.ERROR_MESSAGE,
                                true);
                        return;
                    }

                    byte[] content = (byte[]) message;

                    // An array shorter than three bytes throws ArrayIndexOutOfBoundsException here
                    // or at index 2; the catch below logs it and no response is sent.
                    int firstByte = content[0];
                    int secondByte = content[1];

                    if (firstByte != 0x01 || secondByte != 0x02) {
                        FrameChannelManager.getInstance().commitResponse(channel, content, true);
                        return;
                    }

                    // E.g. a message starting 0x01 0x02 0x05 selects the decoder for command 5.
                    byte command = content[2];

                    // A command with no decoder is dropped silently and the channel stays open.
                    Decoder frameDecoder = getDecoderByCommandNum(command);
                    if (frameDecoder != null) {
                        // The decoder receives the whole original message, prefix and command byte
                        // included.
                        frameDecoder.doDecode(channel, message);
                    }
                } catch (Exception ex) {
                    LogUtil.LogError(logger, "[CommonFrameDecoderManager.handleRequest] catch exception : "
                            + ex.getMessage());
                    if (ex instanceof InterruptedException) {
                        // Restores the interrupt flag that throwing InterruptedException cleared,
                        // so the running thread can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };

        // Read on every request, so changing the flag switches mode for later messages; new-thread
        // mode does not touch the pool.
        if (CommonServerParam.NEW_THREAD_EACH_REQUEST) {
            executeInNewThread(executeRunnable);
        } else {
            executeInThreadPool(executeRunnable);
        }
    }

    /**
     * Pool first, then decoders; both must be in place before requests arrive in pool mode.
     */
    public void init() {
        this.initAsyncTaskExcutor();
        this.initDecoderContainer();
    }

    public abstract void initDecoderContainer();

    /**
     * Only logs; the pool size it prints is the static value even in new-thread mode, where the
     * pool goes unused.
     */
    public void postInitProcess() {
        String requestMode = "Request In New Thread";
        if (!CommonServerParam.NEW_THREAD_EACH_REQUEST)
            requestMode = "Request In Thread Pool";

        LogUtil.LogDebug(logger, "[CommonFrameDecoderManager.postInitProcess] "
                + "Initialize successfully, Pool size:[" + ASYNC_EXECUTOR_POOL_SIZE + "] reqeust mode:["
                + requestMode + "]");
    }

    private void executeInNewThread(Runnable executeRunnable) {
        new Thread(executeRunnable).start();
    }

    private void executeInThreadPool(Runnable executeRunnable) {
        this.runAsyncDecodeTask(executeRunnable);
    }

    private void initAsyncTaskExcutor() {

        if (CommonServerParam.DECODER_THREAD_POOL_SIZE > 0) {
            ASYNC_EXECUTOR_POOL_SIZE = CommonServerParam.DECODER_THREAD_POOL_SIZE;
        }

        // The queue handed to the pool factory has no capacity bound.
        asyncDecodeOperationQueue = new LinkedBlockingQueue<Runnable>();
        asyncDecodeExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_EXECUTOR_POOL_SIZE,
                new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncDecodeOperationQueue);
    }

    private void runAsyncDecodeTask(Runnable task) {

        try {
            if (null != task) {
                // Before init the executor is null and execute throws NullPointerException; like
                // any failed submission it is only logged and the message is lost.
                asyncDecodeExecutor.execute(task);
            }
        } catch (Exception e) {
            LogUtil.LogError(logger, "[CommonFrameDecoderManager.runAsyncDecodeTask] "
                    + "Run async task to decode failed : " + e.getMessage());
        }
    }
}
