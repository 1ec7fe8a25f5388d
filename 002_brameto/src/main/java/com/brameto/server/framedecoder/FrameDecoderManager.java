/*
 * Receives raw frames from channels, checks their two-byte header and hands each frame to a
 * decoder chosen by its command byte. The work runs off the caller's thread. handleRequest wraps
 * validation and dispatch in a Runnable. That task goes either to a fresh thread or to a fixed
 * pool, as SorterParams says on each call. init must run before the first request, because it
 * builds the pool and fills the decoder container that getDecoderByCommandNum reads;
 * postInitProcess only logs the mode chosen. One shared instance is created lazily through a
 * holder class.
 */
package com.brameto.server.framedecoder;

import com.brameto.common.RequestHandler;
import com.brameto.common.decoder.Decoder;
import com.brameto.common.decoder.DecoderContainer;
import com.brameto.common.decoder.DefaultDecoderContainer;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.thread.CommonExecutorFactory;
import com.brameto.common.thread.CounterThreadFactory;
import com.brameto.server.ServerParam;
import com.brameto.server.components.SortCommonDefines;
import com.brameto.server.components.SorterParams;
import com.brameto.server.framedecoder.decoders.EchoTimeDecoder;
import com.brameto.server.framedecoder.decoders.ErrorPacketOffDecoder;
import com.brameto.server.framedecoder.decoders.MachineErrorDecoder;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;
import com.brameto.server.framedecoder.decoders.PacketOffDecoder;
import com.brameto.server.framedecoder.decoders.PacketOnDecoder;
import com.brameto.server.framedecoder.decoders.PlcSyncDecoder;
import com.brameto.server.framedecoder.decoders.SlotPackDecoder;
import com.brameto.server.framedecoder.decoders.SlotUnlockDecoder;
import com.brameto.server.framedecoder.decoders.SortInfoDecoder;
import com.brameto.server.framedecoder.decoders.TrashSlotsDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class FrameDecoderManager
    implements RequestHandler
{
    protected static final Logger logger = Logger.getLogger(FrameDecoderManager.class);
    /**
     * Default pool size. initAsyncTaskExcutor replaces it with
     * ServerParam.DECODER_THREAD_POOL_SIZE when that value is above zero, and postInitProcess logs
     * the value in force.
     */
    private static int ASYNC_EXECUTOR_POOL_SIZE = 8;
    private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Frame-Decode-Task";
    
    public static final byte CONNECT_MESSGAE_HEAD = (byte) 0xFF;
    /**
     * Sent as the third byte of the fixed reply returned when a frame's header is wrong.
     */
    public static final byte CONNECT_MESSGAE_END = (byte) 0xEE;
    
    /**
     * Fixed pool built in init and null until then. Pooled dispatch before init makes execute
     * throw inside runAsyncDecodeTask, where the exception is logged and the frame is dropped.
     */
    private Executor asyncDecodeExecutor;
    /**
     * Created with no capacity bound and passed to the pool factory as its task queue.
     */
    private BlockingQueue<Runnable> asyncDecodeOperationQueue;
    
    /**
     * Holder-class idiom: the instance is built on the first call, and JVM class initialisation
     * makes that thread-safe without locking.
     */
    public static FrameDecoderManager getInstance()
    {
        return FrameDecoderManagerHolder.INSTANCE;
    }
    
    private static class FrameDecoderManagerHolder
    {
        private static final FrameDecoderManager INSTANCE = new FrameDecoderManager();
    }
    
    /**
     * Filled once by initDecoderContainer; getDecoderByCommandNum only reads from it.
     */
    private final DecoderContainer decoderContainer = new DefaultDecoderContainer();
    
    private FrameDecoderManager()
    {
    }
    
    /**
     * Only builds the task and hands it off, so a slow decoder does not hold up the thread that
     * delivered the message.
     */
    @Override
    public void handleRequest(final Channel channel, final Object message)
    {
        Runnable executeRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Anything other than a byte array cannot be indexed below, so it gets the
                    // shared error message back and is not decoded.
                    if (!(message instanceof byte[]))
                    {
                        LogUtil.LogDebug(logger,
                            "FrameDecoder only can decode byte frame,but message is not instance of byte[].");
                        FrameChannelManager.getInstance().commitResponse(channel, SortCommonDefines.ERROR_MESSAGE,
                            true);
                        return;
                    }
                    
                    // A frame needs at least three bytes, two header bytes then the command. A
                    // shorter array throws ArrayIndexOutOfBoundsException, which the catch below
                    // logs, and no reply is sent.
                    byte[] content = (byte[]) message;
                    // a valid frame starts with the bytes 0x01 0x02
                    if (content[0] != 1 || content[1] != 2)
                    {
                        // Fixed reply sent when the header check fails; the frame is not decoded
                        // further.
                        byte[] errorBuffer = new byte[] {2, 1, CONNECT_MESSGAE_END, 1, 13, 10 };
                        FrameChannelManager.getInstance().commitResponse(channel, errorBuffer, true);
                        return;
                    }
                    
                    // The command is a signed byte, so codes above 127 arrive negative, which is
                    // why the lookup switch has a -16 case.
                    byte command = content[2];
                    Decoder frameDecoder = getDecoderByCommandNum(command);
                    
                    // Commands with no case in getDecoderByCommandNum yield null and are dropped
                    // with no reply.
                    if (frameDecoder != null)
                    {
                        // The decoder receives the same message object and casts it back to byte[]
                        // itself.
                        frameDecoder.doDecode(channel, message);
                    }
                }
                catch (Exception ex)
                {
                    // Any exception from validation or from inside a decoder ends here. It is
                    // logged and does not reach the thread or the pool.
                    LogUtil.LogError(logger, "FrameDecoderManager catch exception : " + ex.getMessage());
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // here for the owning thread or pool to see.
                    if (ex instanceof InterruptedException)
                    {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            
        };
        
        // The flag is read on every request, so changing it in SorterParams affects later frames
        // without calling init again.
        if (SorterParams.getInstance().isNewThreadEachRequest())
        {
            executeInNewThread(executeRunnable);
        }
        else
        {
            executeInThreadPool(executeRunnable);
        }
    }
    
    /**
     * No per-channel state is kept, so connecting and disconnecting do nothing here.
     */
    @Override
    public void onChannelConnected(Channel channel)
    {
    }
    
    @Override
    public void onChannelDisconnected(Channel channel)
    {
    }
    
    /**
     * Must run once before frames arrive. The pool is created first, then the decoder container is
     * filled.
     */
    public void init()
    {
        initAsyncTaskExcutor();
        initDecoderContainer();
    }
    
    /**
     * Only logs. It reads the same flag handleRequest uses and the pool size settled by init.
     */
    public void postInitProcess()
    {
        String requestMode = "Request In New Thread";
        if (!SorterParams.getInstance().isNewThreadEachRequest())
        {
            requestMode = "Request In Thread Pool";
        }
        
        LogUtil.LogDebug(logger, "FrameDecoderManager initialize successfully, Pool size:["
            + ASYNC_EXECUTOR_POOL_SIZE + "] reqeust mode:[" + requestMode + "]");
    }
    
    /**
     * Starts an unpooled thread per frame, so the thread count follows the request rate and the
     * pool size does not apply.
     */
    private void executeInNewThread(Runnable executeRunnable)
    {
        new Thread(executeRunnable).start();
    }
    
    private void executeInThreadPool(Runnable executeRunnable)
    {
        runAsyncDecodeTask(executeRunnable);
    }
    
    /**
     * Maps a command byte to a registered decoder by name. For example, command 8 looks up
     * PacketOffDecoder.NAME, the key initDecoderContainer used for PacketOffDecoder. The keys here
     * must match those in initDecoderContainer exactly for the right decoder to be found.
     */
    private Decoder getDecoderByCommandNum(byte command)
    {
        Decoder frameDecoder = null;
        
        switch (command)
        {
            case -16:
                frameDecoder = decoderContainer.getDecoder("TrashSlots");
                break;
            case 1:
                frameDecoder = decoderContainer.getDecoder(MachineStatusDecoder.NAME);
                break;
            case 2:
                frameDecoder = decoderContainer.getDecoder(MachineErrorDecoder.NAME);
                break;
            case 3:
                frameDecoder = decoderContainer.getDecoder("PacketOn");
                break;
            case 6:
                frameDecoder = decoderContainer.getDecoder("SortInfo");
                break;
            case 8:
                frameDecoder = decoderContainer.getDecoder(PacketOffDecoder.NAME);
                break;
            case 9:
                frameDecoder = decoderContainer.getDecoder("SlotPack");
                break;
            case 10:
                frameDecoder = decoderContainer.getDecoder("SlotUnlock");
                break;
            case 11:
                frameDecoder = decoderContainer.getDecoder(ErrorPacketOffDecoder.NAME);
                break;
            case 17:
                frameDecoder = decoderContainer.getDecoder(EchoTimeDecoder.NAME);
                break;
            default:
                break;
        }
        
        return frameDecoder;
    }
    
    /**
     * The pool size falls back to 8 when the configured value is zero or negative. For example, a
     * setting of 4 gives a pool of four threads, and 0 keeps eight.
     */
    private void initAsyncTaskExcutor()
    {
        if (ServerParam.DECODER_THREAD_POOL_SIZE > 0)
        {
            ASYNC_EXECUTOR_POOL_SIZE = ServerParam.DECODER_THREAD_POOL_SIZE;
        }
        
        asyncDecodeOperationQueue = new LinkedBlockingQueue<Runnable>();
        asyncDecodeExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_EXECUTOR_POOL_SIZE,
            new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncDecodeOperationQueue);
    }
    
    /**
     * Registers each decoder under the key getDecoderByCommandNum asks for. Some keys are literals
     * and some are the decoders' NAME constants, so both sides must change together.
     */
    private void initDecoderContainer()
    {
        decoderContainer.addDecoder(MachineStatusDecoder.NAME, MachineStatusDecoder.getInstance());
        decoderContainer.addDecoder(MachineErrorDecoder.NAME, MachineErrorDecoder.getInstance());
        decoderContainer.addDecoder("PlcSync", PlcSyncDecoder.getInstance());
        decoderContainer.addDecoder("PacketOn", PacketOnDecoder.getDecoderInstance());
        decoderContainer.addDecoder(PacketOffDecoder.NAME, PacketOffDecoder.getDecoderInstance());
        decoderContainer.addDecoder("SortInfo", SortInfoDecoder.getInstance());
        decoderContainer.addDecoder("SlotPack", SlotPackDecoder.getDecoderInstance());
        decoderContainer.addDecoder("SlotUnlock", SlotUnlockDecoder.getInstance());
        decoderContainer.addDecoder(ErrorPacketOffDecoder.NAME, ErrorPacketOffDecoder.getInstance());
        decoderContainer.addDecoder("TrashSlots", TrashSlotsDecoder.getInstance());
        decoderContainer.addDecoder(EchoTimeDecoder.NAME, EchoTimeDecoder.getInstance());
    }
    
    /**
     * A null task is skipped. An exception from execute, such as a rejection by the pool, is
     * logged and that frame is not decoded.
     */
    private void runAsyncDecodeTask(Runnable task)
    {
        try
        {
            if (task != null)
            {
                asyncDecodeExecutor.execute(task);
            }
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Run async task to decode failed : " + e.getMessage());
        }
    }
    
}
