/*
 * Receives byte frames from device channels, picks a decoder by the frame's command byte and runs
 * it away from the caller's thread. init must run first: it sizes and builds the fixed thread pool
 * over its own queue and registers decoders by name in the container. getDecoderByCommandNum then
 * maps command bytes to those names. handleRequest wraps each frame in a task that either starts
 * its own thread or goes to the pool, as SorterCommonParams decides on each call. postInitProcess
 * only logs the pool size and mode; the single instance is reached through getInstance.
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
import com.brameto.server.framedecoder.decoders.EchoTimeDecoder;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;
import com.brameto.server.framedecoder.decoders.PacketMoveDecoder;
import com.brameto.server.framedecoder.decoders.PacketOffDecoder;
import com.brameto.server.framedecoder.decoders.PacketOnDecoder;
import com.brameto.server.framedecoder.decoders.QueryTrashSlotDecoder;
import com.brameto.server.framedecoder.decoders.SlotCloseDecoder;
import com.brameto.server.framedecoder.decoders.SlotFullDecoder;
import com.brameto.server.framedecoder.decoders.SlotNormalDecoder;
import com.brameto.server.framedecoder.decoders.SlotOpenDecoder;
import com.brameto.server.framedecoder.decoders.SlotPackDecoder;
import com.brameto.server.framedecoder.decoders.SlotUnlockDecoder;
import com.brameto.server.framedecoder.decoders.SorterParamDecoder;
import com.brameto.server.framedecoder.decoders.TimeSyncronizedDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * 消息解析管理类
 */
public class FrameDecoderManager implements RequestHandler {
	

	/**
	 * 单例持有类
	 * 
	 */
	private static class FrameDecoderManagerHolder {
		/**
		 * The JVM initializes this holder class once, on the first getInstance call, so the single
		 * instance is built lazily without explicit locking.
		 */
		private static final FrameDecoderManager INSTANCE = new FrameDecoderManager();
	}
	
	/**
	 * 日志对象
	 */
	protected static final Logger logger = Logger.getLogger(FrameDecoderManager.class);

	// 通信协议的开始标志和结束标志
	public static final byte CONNECT_MESSGAE_HEAD = (byte) 0xFF;
	public static final byte CONNECT_MESSGAE_END = (byte) 0xEE;
	
	
	/**
	 * 异步任务线程池大小
	 */
	private static int ASYNC_EXECUTOR_POOL_SIZE = 8;
	
	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Frame-Decode-Task";
	
	/**
	 * 解析服务的任务队列
	 */
	private BlockingQueue<Runnable> asyncDecodeOperationQueue;
	
	/**
	 * 待解析消息任务线程池
	 */
	private Executor asyncDecodeExecutor;

	public static FrameDecoderManager getInstance() {
		return FrameDecoderManagerHolder.INSTANCE;
	}

	/**
	 * 消息解析解析容器
	 */
	private final DecoderContainer decoderContainer = new DefaultDecoderContainer();

	/**
	 * Private so that the holder's INSTANCE is the only object; it does no setup itself, so init
	 * must be called before frames arrive.
	 */
	private FrameDecoderManager() {
	}
	
	/**
	 * 根据连接通道获取设备的IP地址
	 * 
	 * @param channel
	 *            连接通道
	 * @return 设备IP地址
	 */
	public String getIpAddressFromChannel(Channel channel) {
		// Takes the remote address text, drops its first character and keeps what comes before the
		// first colon, so only the host part is returned and the port is discarded.
		String addressOrg = channel.getRemoteAddress().toString();
		// eg:/192.168.1.2:9900
		String sunAddress = addressOrg.substring(1, addressOrg.length());
		// eg:192.168.1.2:9900
		String[] splitAddress = sunAddress.split(":");

		// 设备IP地址获取
		return splitAddress[0];
	}

	/**
	 * Connect and disconnect events need no work here, since no field of this class holds
	 * per-channel state.
	 */
	@Override
	public void onChannelConnected(final Channel channel) {
		// do nothing
	}

	@Override
	public void onChannelDisconnected(Channel channel) {
	}

	/**
	 * The task is built once and handed to one of the two runners; the mode flag is read on every
	 * call, so a change to the setting applies from the next frame.
	 */
	@Override
	public void handleRequest(final Channel channel, final Object message) {
		// 定义请求处理的线程
		final Runnable executeRunnable = new Runnable() {
			public void run() {
				try {
					// A message that is not a byte array gets ERROR_MESSAGE sent back on the same
					// channel and is not decoded further.
					if (!(message instanceof byte[])) {
						LoggerExecutor
								.getInstance()
								.execute(
										new LogTask(
												new Log4jLogger(logger),
												"FrameDecoder only can decode byte frame,but message is not instance of byte[].",
												3));
						
						//返回错误提示
						FrameChannelManager.getInstance().commitResponse(channel, CommonDefines.ERROR_MESSAGE, true);
						return;
					}

					// The command byte sits at index 2; a frame shorter than three bytes throws
					// ArrayIndexOutOfBoundsException, which the catch below logs, and nothing is
					// sent back.
					byte content[] = (byte[]) message;
					
					// 获取该帧消息命令类型
					byte command = content[2];
					Decoder frameDecoder = getDecoderByCommandNum(command);
					// A command with no mapping yields null, and the frame is dropped with no log
					// line and no reply; the decoder receives the original message object, not the
					// cast array.
					if (frameDecoder != null)
						frameDecoder.doDecode(channel, message);

				} catch (Exception ex) {
					// An exception from the type check or a decoder is logged here rather than
					// thrown to the thread running the task.
					LoggerExecutor.getInstance().execute(
							new LogTask(new Log4jLogger(logger),
									"FrameDecoderManager catch exception : "
											+ ex.getMessage(), 2));

					// Restore interrupted state
					if (ex instanceof InterruptedException)
						Thread.currentThread().interrupt();
				}
			}
		};

		// 如果配置为每次请求以新线程处理, 则直接跑线程
		if (SorterCommonParams.getInstance().isNewThreadEachRequest()) {
			// Each frame gets a new thread, with no limit on how many run at once.
			executeInNewThread(executeRunnable);
		} else {
			// The pool path reuses the fixed set of worker threads; frames beyond the pool size
			// wait in the queue.
			executeInThreadPool(executeRunnable);
		}
	}

	/**
	 * Both steps must finish before handleRequest is used: pool mode needs the executor, and every
	 * lookup needs the registered decoders.
	 */
	public void init() {
		initAsyncTaskExcutor();
		initDecoderContainer();
	}

	public void postInitProcess() {
		// Call after init, because the logged pool size is the value init may have replaced.
		String requestMode = "Request In New Thread";
		if (!SorterCommonParams.getInstance().isNewThreadEachRequest()) {
			requestMode = "Request In Thread Pool";
		}
		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(logger),
						"FrameDecoderManager initialize successfully, "
								+ "Pool size:[" + ASYNC_EXECUTOR_POOL_SIZE
								+ "] reqeust mode:[" + requestMode + "]",
						3));
	}

	/**
	 * 新建线程处理请求
	 * 
	 * @param executeRunnable
	 */
	private void executeInNewThread(Runnable executeRunnable) {
		new Thread(executeRunnable).start();
	}

	/**
	 * 线程池处理请求
	 * 
	 * @param executeRunnable
	 */
	private void executeInThreadPool(Runnable executeRunnable) {
		// 线程池跑任务
		runAsyncDecodeTask(executeRunnable);
	}

	/**
	 * 根据命令类型，获取解析对象
	 * 
	 * @param command
	 * @return
	 */
	private Decoder getDecoderByCommandNum(byte command) {
		// Each case names a key that initDecoderContainer registers, and the strings must match
		// exactly for a command to reach its decoder; for example, command byte 69 looks up
		// "SlotUnlock".
		Decoder frameDecoder = null;
		//根据命令类型获取对应的解析对象
		switch (command) {
		// 机器状态信息命令
		case 1:
			frameDecoder = decoderContainer
					.getDecoder("MachineStatus");
			break;
		// 参数设置
		case 11:
			frameDecoder = decoderContainer
					.getDecoder("SorterParam");
			break;
		// 口袋下线信息
		case 8:
			frameDecoder = decoderContainer
					.getDecoder("PacketOff");
			break;
		// 口袋上线信息
		case 3:
			frameDecoder = decoderContainer
					.getDecoder("PacketOn");
			break;

		case 69: 
			frameDecoder = decoderContainer.getDecoder("SlotUnlock");
			break;
		case 70:
			frameDecoder = decoderContainer.getDecoder("SlotPack");
			break;
			
		case 32:
			frameDecoder = decoderContainer.getDecoder("PacketMove");
			break;
			
		case 65: 
			frameDecoder = decoderContainer.getDecoder("SlotOpen");
			break; 
			
		case 66:
			frameDecoder = decoderContainer.getDecoder("SlotClose");
			break; 
			
		case 67: 
			frameDecoder = decoderContainer.getDecoder("SlotNormal");
			break;
			
		case 68:
			frameDecoder = decoderContainer.getDecoder("SlotFull");
			break; 
		// Any value not listed, including every negative byte, leaves frameDecoder null.
		default:
			break;
		}
		return frameDecoder;
	}

	/**
	 * 初始化异步执行任务的线程池
	 */
	private void initAsyncTaskExcutor() {
		// 获取线程池大小配置
		if (ServerParam.DECODER_THREAD_POOL_SIZE > 0) {
			// A positive configured size replaces the default of 8, and zero or a negative value
			// keeps 8; for example, 16 gives a 16-thread pool and 0 leaves 8. The field is static,
			// so postInitProcess reports the same value.
			ASYNC_EXECUTOR_POOL_SIZE = ServerParam.DECODER_THREAD_POOL_SIZE;
		}

		// 操作队列
		asyncDecodeOperationQueue = new LinkedBlockingQueue<Runnable>();

		// 线程池
		this.asyncDecodeExecutor = CommonExecutorFactory.newFixedThreadPool(
				ASYNC_EXECUTOR_POOL_SIZE, new CounterThreadFactory(
						ASYNC_OPERATION_EXECUTOR_NAME),
				asyncDecodeOperationQueue);
	}

	/**
	 * 初始化解析器
	 */
	private void initDecoderContainer() {
		// Decoders are stored under string keys; getDecoderByCommandNum reaches only the names its
		// switch lists.
		decoderContainer.addDecoder("PacketOff", PacketOffDecoder.getDecoderInstance());
		decoderContainer.addDecoder("PacketOn", PacketOnDecoder.getDecoderInstance());
		decoderContainer.addDecoder("MachineStatus", MachineStatusDecoder.getMachineStatusDecoder());
		decoderContainer.addDecoder("SorterParam", SorterParamDecoder.getSorterParamDecoder());
		decoderContainer.addDecoder("SlotPack", SlotPackDecoder.getDecoderInstance());
		decoderContainer.addDecoder("SlotUnlock", SlotUnlockDecoder.getDecoderInstance());
		decoderContainer.addDecoder("EchoTime", EchoTimeDecoder.getInstance());
		decoderContainer.addDecoder("QueryTrashSlot", QueryTrashSlotDecoder.getInstance());
		decoderContainer.addDecoder("TImeSync", new TimeSyncronizedDecoder());
		decoderContainer.addDecoder("SlotNormal", SlotNormalDecoder.getDecoderInstance());
		decoderContainer.addDecoder("SlotFull",
				SlotFullDecoder.getDecoderInstance());
		decoderContainer.addDecoder("PacketMove",
				PacketMoveDecoder.getDecoderInstance());
		decoderContainer.addDecoder("SlotOpen",
				SlotOpenDecoder.getDecoderInstance());
		decoderContainer.addDecoder("SlotClose",
				SlotCloseDecoder.getDecoderInstance());
		
	}

	/**
	 * 解析任务执行线程处理
	 * 
	 * @param task
	 */
	private void runAsyncDecodeTask(Runnable task) {
		try {
			// A null task is ignored; if init has not built the executor, the NullPointerException
			// ends in the catch below, and the frame is lost with only a log line.
			if (task != null) {
				asyncDecodeExecutor.execute(task);
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Run async task to decode failed : "
									+ e.getMessage(), 2));
		}
	}
}
