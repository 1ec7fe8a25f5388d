/*
 * Receives raw frames from the frame server, picks a decoder from the command byte at index 2 and
 * runs it asynchronously. SorterCommonParams decides whether each request gets its own thread or
 * goes to a fixed pool. init must run before any request: it sizes and builds the pool and
 * registers every decoder in the shared container under the string keys that
 * getDecoderByCommandNum later looks up. handleRequest wraps each message in a Runnable that
 * checks the type, dispatches and logs exceptions, so decoding failures stay inside the task.
 * postInitProcess only logs the resulting setup.
 */
package com.brameto.server.framedecoder;

import com.brameto.common.RequestHandler;
import com.brameto.common.decoder.Decoder;
import com.brameto.common.decoder.DecoderContainer;
import com.brameto.common.decoder.DefaultDecoderContainer;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.thread.CommonExecutorFactory;
import com.brameto.common.thread.CounterThreadFactory;
import com.brameto.server.ServerParam;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.framedecoder.decoders.BestSortResultDecoder;
import com.brameto.server.framedecoder.decoders.BestWeightDecoder;
import com.brameto.server.framedecoder.decoders.EchoTimeDecoder;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;
import com.brameto.server.framedecoder.decoders.PacketOffDecoder;
import com.brameto.server.framedecoder.decoders.PacketOnDecoder;
import com.brameto.server.framedecoder.decoders.QueryTrashSlotDecoder;
import com.brameto.server.framedecoder.decoders.SlotFullDecoder;
import com.brameto.server.framedecoder.decoders.SlotNormalDecoder;
import com.brameto.server.framedecoder.decoders.SlotPackDecoder;
import com.brameto.server.framedecoder.decoders.SlotUnlockDecoder;
import com.brameto.server.framedecoder.decoders.SorterParamDecoder;
import com.brameto.server.framedecoder.decoders.TimeSyncronizedDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class FrameDecoderManager implements RequestHandler{
    
	/**
	 * Holder idiom: the JVM creates INSTANCE lazily and only once, on the first getInstance call,
	 * with no explicit locking.
	 */
	private static class FrameDecoderManagerHolder {
		private static final FrameDecoderManager INSTANCE = new FrameDecoderManager();
	}
	
	public static FrameDecoderManager getInstance() {
		return FrameDecoderManagerHolder.INSTANCE;
	}

    protected static final Logger logger = Logger.getLogger(FrameDecoderManager.class);
    
    
	
	public final static byte CONNECT_MESSGAE_HEAD = (byte) 0xFF;
    public final static byte CONNECT_MESSGAE_END = (byte) 0xEE;
    
    /**
     * Defaults to 8 threads. initAsyncTaskExcutor replaces it only when
     * ServerParam.DECODER_THREAD_POOL_SIZE is positive, so a value of 0 or less keeps 8.
     */
    private static int ASYNC_EXECUTOR_POOL_SIZE = 8;
    private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Frame-Decode-Task";
    private final DecoderContainer decoderContainer = new DefaultDecoderContainer();

    private Executor asyncDecodeExecutor;
    
    /**
     * Work queue handed to the pool. Tasks wait here when all decode threads are busy.
     */
    private BlockingQueue<Runnable> asyncDecodeOperationQueue;

    private static final byte COMMAND_0XBE_BEST_SORT_RESULT = (byte) 0xBE;
    private static final byte COMMAND_0XBF_BEST_WEIGHT = (byte) 0xBF;

    private FrameDecoderManager() {
    }
    
    /**
     * Takes the text form of the remote address, drops its first character and keeps everything
     * before the first colon. This removes the leading slash and the trailing port.
     */
    public String getIpAddressFromChannel(Channel channel) {
    	String addressOrg = channel.getRemoteAddress().toString();
		String sunAddress = addressOrg.substring(1, addressOrg.length());
		String[] splitAddress = sunAddress.split(":");
		return splitAddress[0];
    }
    
	@Override
	public void handleRequest(final Channel channel, final Object message) {
	    // All decoding happens inside this task, so the network thread only hands off the message
	    // and returns at once.
	    Runnable executeRunnable = new Runnable() {
            
            @Override
            public void run() {
                try {
                    // Non-byte payloads cannot be decoded. The channel gets
                    // CommonDefines.ERROR_MESSAGE back instead of the message being silently
                    // dropped.
                    if (!(message instanceof byte[])) {
                        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                                "FrameDecoder only can decode byte frame,but message is not instance of byte[].", 3));
                        FrameChannelManager.getInstance().commitResponse(channel,CommonDefines.ERROR_MESSAGE,true );
                        return;
                    }
                    byte[] content = (byte[]) message;
                    // The command code sits at offset 2. A frame shorter than 3 bytes throws here,
                    // and the catch below logs it.
                    byte command = content[2]; 
                    Decoder frameDecoder = getDecoderByCommandNum(command);
                    // Command codes with no mapping give null and are ignored without a response.
                    if (frameDecoder != null) {
                        frameDecoder.doDecode(channel, message);
                    }
                } catch (Exception e) {
                    LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                            "FrameDecoderManager catch exception : " + e.getMessage(), 2));
                    // Restores the interrupt flag that catching InterruptedException clears, so
                    // the pool thread can still see it.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
	    // The flag is read on every request, so switching it at runtime changes how later frames
	    // are scheduled.
	    if (SorterCommonParams.getInstance().isNewThreadEachRequest()) {
    		executeInNewThread(executeRunnable);
    	} else {
    		executeInThreadPool(executeRunnable);
    	}
	}

	@Override
	public void onChannelConnected(Channel channel) {
		
	}

	@Override
	public void onChannelDisconnected(Channel channel) {
		
	}
	
	/**
	 * The executor must exist before decoders can be used in pool mode. Without init,
	 * asyncDecodeExecutor is null, and runAsyncDecodeTask only logs the resulting exception.
	 */
	public void init() {	
	    initAsyncTaskExcutor();
	    initDecoderContainer();
	}
	
	/**
	 * Call after init so the logged pool size shows any override from ServerParam.
	 */
	public void postInitProcess() {
	    String requestMode = "Request In New Thread";
	    if (!SorterCommonParams.getInstance().isNewThreadEachRequest()) {
            requestMode = "Request In Thread Pool";
        }
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "FrameDecoderManager initialize successfully, Pool size:["
                + ASYNC_EXECUTOR_POOL_SIZE + "] reqeust mode:[" + requestMode + "]", 3));
	}
	
	private void executeInNewThread(Runnable executeRunnable) {
	    new Thread(executeRunnable).start();
    }

    private void executeInThreadPool(Runnable executeRunnable) {
        runAsyncDecodeTask(executeRunnable);
    }
    
    /**
     * Maps protocol command codes to container keys. The keys must match those registered in
     * initDecoderContainer exactly, or the lookup finds nothing.
     */
    private Decoder getDecoderByCommandNum(byte command) {
		Decoder frameDecoder = null;
		switch(command) {
		case 1:
			frameDecoder = decoderContainer.getDecoder("MachineStatus");
			break;
		case 3:
			frameDecoder = decoderContainer.getDecoder(PacketOnDecoder.NAME);
			break;
		case 8:
			frameDecoder = decoderContainer.getDecoder(PacketOffDecoder.NAME);
			break;
		case 11:
			frameDecoder = decoderContainer.getDecoder("SorterParam");
			break;
		// Both 17 and 37 resolve to the same SlotUnlock decoder.
		case 17:
			frameDecoder = decoderContainer.getDecoder("SlotUnlock");
			break;
		case 15:
			frameDecoder = decoderContainer.getDecoder("SlotPack");
			break;
		case 19:
			frameDecoder = decoderContainer.getDecoder("SlotNormal");
			break;
		case 18:
			frameDecoder = decoderContainer.getDecoder("SlotFull");
			break;
		case 37:
			frameDecoder = decoderContainer.getDecoder("SlotUnlock");
			break;
		// The constants are cast to byte, so 0xBE is held as -66. This matches the signed value
		// read from content[2]; a plain int literal 0xBE (190) would never match a byte.
		case COMMAND_0XBE_BEST_SORT_RESULT:
		    frameDecoder = decoderContainer.getDecoder(BestSortResultDecoder.NAME);
		    break;
		case COMMAND_0XBF_BEST_WEIGHT:
		    frameDecoder = decoderContainer.getDecoder(BestWeightDecoder.NAME);
		    break;
		default:
			//do nothing
		}
		
		return frameDecoder;
	}

    private void initAsyncTaskExcutor() {
        if (ServerParam.DECODER_THREAD_POOL_SIZE > 0) {
            ASYNC_EXECUTOR_POOL_SIZE = ServerParam.DECODER_THREAD_POOL_SIZE;
        }
        // A no-argument LinkedBlockingQueue has no practical capacity limit, so tasks queue up
        // instead of being rejected when the threads fall behind.
        asyncDecodeOperationQueue = new LinkedBlockingQueue<Runnable>();
        asyncDecodeExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_EXECUTOR_POOL_SIZE, new CounterThreadFactory(
               ASYNC_OPERATION_EXECUTOR_NAME), asyncDecodeOperationQueue);
    }
    
    /**
     * Each decoder is a shared instance. Singletons come from their holders; the Best* decoders
     * and the time-sync decoder are created here once.
     */
    private void initDecoderContainer() {
        decoderContainer.addDecoder(PacketOffDecoder.NAME,PacketOffDecoder.getDecoderInstance());
        decoderContainer.addDecoder(PacketOnDecoder.NAME,PacketOnDecoder.getDecoderInstance());
        decoderContainer.addDecoder("MachineStatus",MachineStatusDecoder.getMachineStatusDecoder());
        decoderContainer.addDecoder("SorterParam",SorterParamDecoder.getSorterParamDecoder());
        decoderContainer.addDecoder("SlotPack",SlotPackDecoder.getDecoderInstance());
        decoderContainer.addDecoder("SlotUnlock",SlotUnlockDecoder.getDecoderInstance());
     	decoderContainer.addDecoder("EchoTime", EchoTimeDecoder.getInstance());
         decoderContainer.addDecoder("QueryTrashSlot", QueryTrashSlotDecoder.getInstance());
         decoderContainer.addDecoder("TImeSync", new TimeSyncronizedDecoder());
         decoderContainer.addDecoder(BestWeightDecoder.NAME, new BestWeightDecoder());
         decoderContainer.addDecoder(BestSortResultDecoder.NAME, new BestSortResultDecoder());
         decoderContainer.addDecoder("SlotNormal",SlotNormalDecoder.getDecoderInstance());
         decoderContainer.addDecoder("SlotFull",SlotFullDecoder.getDecoderInstance());
    }
    
    /**
     * Exceptions raised while submitting are only logged, so the frame is dropped without a
     * response.
     */
    private void runAsyncDecodeTask(Runnable task) {
        try {
            if (task != null) {
                asyncDecodeExecutor.execute(task);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "Run async task to decode failed : " + e.getMessage(), 2));
        }
    }

}
