/*
 * Receives raw frames from device channels and sends each one to a decoder chosen by its command
 * byte. Each request runs in a new thread or in a shared fixed-size pool, depending on a sorter
 * setting read per request. A frame must be a byte array starting with 0x01 0x02, and its third
 * byte picks a decoder name in a fixed switch. The named decoders are registered once in init,
 * which must run before requests in pool mode because the executor is created there. Bad frames
 * get an error reply on the same channel, and unknown commands are dropped silently.
 */
package com.brameto.server.framedecoder;

import com.brameto.common.RequestHandler;
import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.decoder.DecoderContainer;
import com.brameto.common.common.decoder.DefaultDecoderContainer;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;
import com.brameto.server.ServerParam;
import com.brameto.server.components.SortCommonDefines;
import com.brameto.server.components.SorterParams;
import com.brameto.server.framedecoder.decoders.EchoTimeDecoder;
import com.brameto.server.framedecoder.decoders.EmergencyStopDecoder;
import com.brameto.server.framedecoder.decoders.ErrorPacketOffDecoder;
import com.brameto.server.framedecoder.decoders.MachineErrorDecoder;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;
import com.brameto.server.framedecoder.decoders.PacketOffDecoder;
import com.brameto.server.framedecoder.decoders.PacketOnDecoder;
import com.brameto.server.framedecoder.decoders.PlatScannedDecoder;
import com.brameto.server.framedecoder.decoders.PlatStatusDecoder;
import com.brameto.server.framedecoder.decoders.PlcSyncDecoder;
import com.brameto.server.framedecoder.decoders.SlotPackDecoder;
import com.brameto.server.framedecoder.decoders.SlotUnlockDecoder;
import com.brameto.server.framedecoder.decoders.SortCmdTestDecoder;
import com.brameto.server.framedecoder.decoders.SortInfoDecoder;
import com.brameto.server.framedecoder.decoders.TrashSlotsDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * <p>The manager of decoders.</p>
 *
 */
public class FrameDecoderManager implements RequestHandler {

    public static final byte CONNECT_MESSGAE_HEAD = (byte) 0xFF;

    public static final byte CONNECT_MESSGAE_END = (byte) 0xEE;

    /**
     * The holder class is loaded on first getInstance call, so JVM class initialization creates
     * the single instance lazily and exactly once.
     */
    private static class FrameDecoderManagerHolder {
        private static final FrameDecoderManager INSTANCE = new FrameDecoderManager();
    }

    protected static final Logger logger = Logger.getLogger(FrameDecoderManager.class);

    /**
     * The default of 8 is kept unless ServerParam gives a positive size in initAsyncTaskExcutor,
     * and postInitProcess logs the chosen value.
     */
    private static int ASYNC_EXECUTOR_POOL_SIZE = 8;

    private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Frame-Decode-Task";

    /**
     * This stays null until init, so pool-mode requests before init fail inside runAsyncDecodeTask
     * and are only logged.
     */
    private Executor asyncDecodeExecutor;

    /**
     * The queue is built without a capacity, so pending decode tasks pile up instead of being
     * rejected.
     */
    private BlockingQueue<Runnable> asyncDecodeOperationQueue;

    public static FrameDecoderManager getInstance() {
        return FrameDecoderManagerHolder.INSTANCE;
    }

    /**
     * The container is created with the instance but stays empty until initDecoderContainer runs.
     */
    private final DecoderContainer decoderContainer;

    private FrameDecoderManager() {
        decoderContainer = new DefaultDecoderContainer();
    }

    /**
     * The runnable captures channel and message, so decoding runs off the caller's thread and this
     * method returns at once.
     */
    @Override
    public void handleRequest(final Channel channel, final Object message) {
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //only instance of byte[] can be decoded.
                    if (!(message instanceof byte[])) {
                        LogUtil.LogDebug(logger,
                                "FrameDecoder only can decode byte frame,but message is not instance of byte[].");
                        FrameChannelManager.getInstance().commitResponse(channel,
                                SortCommonDefines.ERROR_MESSAGE, true);

                        return;
                    }

                    byte[] content = (byte[]) message;
                    // A frame shorter than three bytes throws an index exception here or below,
                    // which the catch only logs, so no error reply is sent.
                    if (content[0] != 0x01 || content[1] != 0x02) {
                        byte[] errorBuffer = new byte[] { 0x02, 0x01, (byte) 0xEE, 0x01, 0x0D, 0x0A };
                        FrameChannelManager.getInstance().commitResponse(channel, errorBuffer, true);

                        return;
                    }

                    // The third byte selects the decoder. The whole original message, not a slice,
                    // is passed on, so decoders read from the frame start.
                    byte command = content[2];
                    Decoder frameDecoder = getDecoderByCommandNum(command);
                    // A command with no mapping or no registered decoder gives null and the frame
                    // is ignored with no reply.
                    if (frameDecoder != null) {
                        frameDecoder.doDecode(channel, message);
                    }

                } catch (Exception ex) {
                    LogUtil.LogError(logger,
                            "FrameDecoderManager catch exception : " + ex.getMessage());

                    //如果catch中捕获的是Interrupted异常,这时设置当前线程中断,防止线程资源一直得不到释放.
                    if (ex instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }

            }
        };

        // The setting is read on every request, so a change at runtime switches modes for later
        // frames.
        if (SorterParams.getInstance().isNewThreadEachRequest()) {
            executeInNewThread(executeRunnable);
        } else {
            executeInThreadPool(executeRunnable);
        }

    }

	/**
	 * 根据连接通道获取设备的IP地址
	 * 
	 * @param channel
	 *            连接通道
	 * @return 设备IP地址
	 */
	public String getIpAddressFromChannel(Channel channel) {
		String addressOrg = channel.getRemoteAddress().toString();
		// eg:/192.168.1.2:9900
		String sunAddress = addressOrg.substring(1, addressOrg.length());
		// eg:192.168.1.2:9900
		String[] splitAddress = sunAddress.split(":");

		// 设备IP地址获取
		return splitAddress[0];
	}

    /**
     * Connection events are ignored, and all work starts from handleRequest.
     */
    @Override
    public void onChannelConnected(Channel channel) {
        //do nothing
    }

    @Override
    public void onChannelDisconnected(Channel channel) {
        //do nothing
    }

    /**
     * Init the frame decoder manager.
     */
    public void init() {
        // The executor is created before decoders are registered, and both must be done before
        // pool-mode traffic arrives.
        initAsyncTaskExcutor();
        initDecoderContainer();
    }

    /**
     * Some action after {@link FrameDecoderManager#init()} called.
     */
    public void postInitProcess() {
        // Only reports the mode and pool size, and has no effect on either.
        String requestMode = "Request In New Thread";
        if (!SorterParams.getInstance().isNewThreadEachRequest()) {
            requestMode = "Request In Thread Pool";
        }

        LogUtil.LogDebug(logger, "FrameDecoderManager initialize successfully, Pool size:["
                + ASYNC_EXECUTOR_POOL_SIZE + "] reqeust mode:[" + requestMode + "]");
    }

    /**
     * Create a new thread to execute the request.
     * 
     * @param executeRunnable
     */
    private void executeInNewThread(Runnable executeRunnable) {
        // Each request gets its own unpooled thread, so thread count grows with the request rate.
        new Thread(executeRunnable).start();
    }

    /**
     * Execute request in a fixed-size thread pool.
     * 
     * @param executeRunnable
     */
    private void executeInThreadPool(Runnable executeRunnable) {
        runAsyncDecodeTask(executeRunnable);
    }

    /**
     * Get the frame decoder instance by command number in a frame byte array.
     * 
     * @param command
     * @return
     */
    private Decoder getDecoderByCommandNum(byte command) {
        // A fixed map from command byte to container key. Bytes such as 0x04 or 0x07 fall to
        // default and return null. The signed byte needs casts for 0xF0 and 0xFF, so 0xFF selects
        // SortCmdTest.
        Decoder frameDecoder = null;
        switch (command) {
            case 0x01 :
                frameDecoder = decoderContainer.getDecoder("MachineStatus");
                break;
            case 0x02 :
                frameDecoder = decoderContainer.getDecoder("MachineError");
                break;
            case 0x03 :
                frameDecoder = decoderContainer.getDecoder("PacketOn");
                break;
            case 0x05 :
                frameDecoder = decoderContainer.getDecoder("PlatScanned");
                break;
            case 0x06 :
                frameDecoder = decoderContainer.getDecoder("SortInfo");
                break;
            case 0x08 :
                frameDecoder = decoderContainer.getDecoder("PacketOff");
                break;
            case 0x09 :
                frameDecoder = decoderContainer.getDecoder("SlotPack");
                break;
            case 0x0A :
                frameDecoder = decoderContainer.getDecoder("SlotUnlock");
                break;
            case 0x0B :
                frameDecoder = decoderContainer.getDecoder("ErrorPacketOff");
                break;
            case 0x11 :
                frameDecoder = decoderContainer.getDecoder("EchoTime");
                break;
            case 0x15 :
                frameDecoder = decoderContainer.getDecoder("PlatStatus");
                break;
            case 0x33 :
                frameDecoder = decoderContainer.getDecoder("EmergencyStop");
                break;
            case (byte) 0xF0 :
                frameDecoder = decoderContainer.getDecoder("TrashSlots");
                break;
            case (byte) 0xFF :
                frameDecoder = decoderContainer.getDecoder("SortCmdTest");
                break;
            default :
                //do nothing
                break;
        }
        return frameDecoder;
    }

    /**
     * Init asynchronous task excutor.
     */
    private void initAsyncTaskExcutor() {
        // A zero or negative configured size keeps the current static value of 8.
        if (ServerParam.DECODER_THREAD_POOL_SIZE > 0) {
            ASYNC_EXECUTOR_POOL_SIZE = ServerParam.DECODER_THREAD_POOL_SIZE;
        }
        asyncDecodeOperationQueue = new LinkedBlockingQueue<Runnable>();
        asyncDecodeExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_EXECUTOR_POOL_SIZE,
                new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncDecodeOperationQueue);
    }

    /**
     * Add all frame message decoders to decoder container.
     */
    private void initDecoderContainer() {
        // Keys here must match the strings in getDecoderByCommandNum. "PlcSync" is registered, but
        // no command byte in that switch maps to it.
        decoderContainer.addDecoder("MachineStatus",
                MachineStatusDecoder.getInstance());
        decoderContainer.addDecoder("MachineError",
                MachineErrorDecoder.getInstance());
        decoderContainer.addDecoder("PlcSync",
                PlcSyncDecoder.getInstance());
        decoderContainer.addDecoder("PacketOn",
                PacketOnDecoder.getDecoderInstance());
        decoderContainer.addDecoder("PlatScanned",
                PlatScannedDecoder.getInstance());
        decoderContainer.addDecoder("PlatStatus",
                PlatStatusDecoder.getInstance());
        decoderContainer.addDecoder("PacketOff",
                PacketOffDecoder.getDecoderInstance());
        decoderContainer.addDecoder("SortInfo",
                SortInfoDecoder.getInstance());
        decoderContainer.addDecoder("SlotPack",
                SlotPackDecoder.getDecoderInstance());
        decoderContainer.addDecoder("SlotUnlock",
                SlotUnlockDecoder.getInstance());
        decoderContainer.addDecoder("ErrorPacketOff", ErrorPacketOffDecoder.getInstance());
        decoderContainer.addDecoder("TrashSlots", TrashSlotsDecoder.getInstance());
        decoderContainer.addDecoder("EchoTime", EchoTimeDecoder.getInstance());
        // SortCmdTest is registered as a fresh instance, while the others come from each decoder's
        // own accessor.
        decoderContainer.addDecoder("SortCmdTest", new SortCmdTestDecoder());
        decoderContainer.addDecoder("EmergencyStop",
                EmergencyStopDecoder.getDecoderInstance());
    }

    /**
     * Run asynchronous decode task.
     * 
     * @param task
     */
    private void runAsyncDecodeTask(Runnable task) {
        try {
            // A null task is skipped without logging.
            if (task != null) {
                asyncDecodeExecutor.execute(task);
            }
        } catch (Exception e) {
            // A failure to submit is logged and the frame is dropped, with no reply to the
            // channel.
            LogUtil.LogError(logger, "Run async task to decode failed : " + e.getMessage());
        }
    }
}
