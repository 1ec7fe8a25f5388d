/*
 * Receives raw frames from a channel, decodes each as a UTF-8 JSON object and hands it to the
 * JsonService registered under its ServiceName value. Each request runs on a fresh thread or on a
 * fixed pool, chosen by SorterCommonParams. One lazily created instance holds the service
 * container, a decoder container and the pool executor. init must run before pool-mode requests
 * arrive, so that the executor exists and the services are registered; postInitProcess then logs
 * the mode and pool size.
 */
package com.brameto.server.delimterdecoder;

import com.brameto.common.RequestHandler;
import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.common.decoder.DecoderContainer;
import com.brameto.common.common.decoder.DefaultDecoderContainer;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.DefaultJsonServiceContainer;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.common.jsonserver.jsonservice.JsonServiceContainer;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;
import com.brameto.server.ServerParam;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.delimterdecoder.services.OrderCheckedJsonService;
import com.brameto.server.delimterdecoder.services.OrderRecJsonService;
import com.brameto.server.delimterdecoder.services.ReturnRecJsonService;
import com.brameto.server.framedecoder.decoders.EchoTimeDecoder;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;
import com.brameto.server.framedecoder.decoders.PacketMoveDecoder;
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
import org.json.JSONObject;
import org.json.JSONTokener;

public class DelimiterDecoderManager implements RequestHandler {
	public static final byte CONNECT_MESSGAE_HEAD = (byte) 0xFF;
	public static final byte CONNECT_MESSGAE_END = (byte) 0xEE;

	protected static final Logger logger = Logger.getLogger(DelimiterDecoderManager.class);

	/**
	 * The holder class is loaded only on the first getInstance call, and JVM class initialisation
	 * creates INSTANCE exactly once without explicit locking.
	 */
	private static class DelimiterDecoderManagerHolder {
		private static final DelimiterDecoderManager INSTANCE = new DelimiterDecoderManager();
	}

	public static DelimiterDecoderManager getInstance() {
		return DelimiterDecoderManagerHolder.INSTANCE;
	}

	/**
	 * Frame decoders keyed by name; initDecoderContainer fills it and getDecoderByCommandNum reads
	 * from it by the same name strings.
	 */
	private final DecoderContainer decoderContainer = new DefaultDecoderContainer();
	/**
	 * Maps ServiceName strings to handlers; init fills it and handleRequest reads it, with "Error"
	 * as the fallback key.
	 */
	private final JsonServiceContainer container = new DefaultJsonServiceContainer();

	/**
	 * Static default of 8, replaced in initAsyncTaskExcutor only when
	 * ServerParam.DECODER_THREAD_POOL_SIZE is positive; postInitProcess logs the final value.
	 */
	private static int ASYNC_EXECUTOR_POOL_SIZE = 8;
	private BlockingQueue<Runnable> asyncDecodeOperationQueue;
	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Delimiter-Decode-Task";

	private Executor asyncDecodeExecutor;

	private Executor asyncJsonServiceExecutor;
	private BlockingQueue<Runnable> asyncJsonServiceOperationQueue;

	public static final String JSON_SERVICE_NAME = "ServiceName";

	public String getIpAddressFromChannel(Channel channel) {
		String addressOrg = channel.getRemoteAddress().toString();
		String sunAddress = addressOrg.substring(1, addressOrg.length());
		String[] splitAddress = sunAddress.split(":");
		return splitAddress[0];
	}

	private DelimiterDecoderManager() {
	}

	/**
	 * Connection events need no per-channel state here, so both callbacks do nothing.
	 */
	@Override
	public void onChannelConnected(Channel channel) {
	}

	@Override
	public void onChannelDisconnected(Channel channel) {
	}

	// 解析一帧命令数据
	@Override
	public void handleRequest(final Channel channel, final Object message) {
		byte[] request = (byte[]) message;
		// All parsing and dispatch happen inside this task, off the caller's thread; every
		// exception is caught and logged, so none escapes into the thread or pool.
		Runnable executeRunnable = new Runnable() {
			@Override
			public void run() {
				JsonService accessor = null;
				try {
					if (!(message instanceof byte[])) {
						LoggerExecutor.getInstance()
								.execute(new LogTask(new Log4jLogger(logger),
										"Delimiter can only handle byte frame," + "but message is not instance of byte[].",
										3));
						FrameChannelManager.getInstance().commitResponse(channel, CommonDefines.ERROR_MESSAGE, true);
						return;
					}
					
					// A null result means the bytes were not a JSON object; the request ends
					// without any reply.
					JSONObject requestJSONObject = parseServiceJsonData(request);
					if(requestJSONObject == null)
						return;
					
					// org.json getString throws when the key is absent, so a frame without
					// ServiceName lands in the catch below and is only logged.
					final String serviceName = requestJSONObject.getString(JSON_SERVICE_NAME);
								
					LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
							"rec json." + requestJSONObject.toString(), 3));
					
					if(serviceName == null)
						return;
					
					// Unknown service names fall back to the handler under "Error"; if neither
					// name is registered, the request is dropped without a reply.
					accessor = container.getJsonService(serviceName);
					if (accessor == null) {
						accessor = container.getJsonService("Error");
					}
						
					if (accessor != null) {
						accessor.handleRequest(channel, requestJSONObject);
					}
					
				} catch (Exception ex) {
					LoggerExecutor.getInstance()
							.execute(new LogTask(new Log4jLogger(logger),
									"FrameDecoderManager catch exception : " + ex.getMessage(), 2));
					// Restores the interrupt flag that catching the exception cleared, so the
					// running thread can still see it.
					if (ex instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};

		// The flag is read on every request, so changing it affects the next request without a
		// restart.
		if (SorterCommonParams.getInstance().isNewThreadEachRequest()) {
			// 采用new Thread()的方式
			executeInNewThread(executeRunnable);
		} else {
			// 采用Threadpool的方式
			executeInThreadPool(executeRunnable);
		}
	}
	
	/**
	 * Returns null for bad UTF-8 decoding, empty or malformed input, or a top-level value that is
	 * not an object; e.g. "[1,2]" gives a JSONArray, and the cast failure is caught and logged.
	 */
	private JSONObject parseServiceJsonData(byte[] request){
		JSONObject requestJSONObject = null;
		try {
			String jsonString = new String(request, "UTF-8");
			JSONTokener jsonTokener = new JSONTokener(jsonString);
			requestJSONObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Parse Json service name exception -- " + ex.getMessage(), 2));
			requestJSONObject = null;
		}
		
		return requestJSONObject;
	}

	// 放在新线程
	private void executeInNewThread(Runnable executeRunnable) {
		new Thread(executeRunnable).start();
	}

	// 放线程池
	private void executeInThreadPool(Runnable executeRunnable) {
		runAsyncDecodeTask(executeRunnable);
	}

	/**
	 * 根据命令编号获取解析器
	 * 
	 * @param command
	 *            byte
	 * @return Decoder
	 */
	private Decoder getDecoderByCommandNum(byte command) {
		// Command bytes 17 and 37 both select "SlotUnlock"; any unlisted byte returns null. Each
		// name must match a key added in initDecoderContainer, or the lookup finds nothing.
		Decoder frameDecoder = null;
		switch (command) {
		case 8:
			frameDecoder = decoderContainer.getDecoder("PacketOff");
			break;

		case 3:
			frameDecoder = decoderContainer.getDecoder("PacketOn");
			break;

		case 1:
			frameDecoder = decoderContainer.getDecoder("MachineStatus");
			break;

		case 11:
			frameDecoder = decoderContainer.getDecoder("SorterParam");
			break;

		case 15:
			frameDecoder = decoderContainer.getDecoder("SlotPack");
			break;

		case 17:
		case 37:
			frameDecoder = decoderContainer.getDecoder("SlotUnlock");
			break;

		case 19:
			frameDecoder = decoderContainer.getDecoder("SlotNormal");
			break;

		case 18:
			frameDecoder = decoderContainer.getDecoder("SlotFull");
			break;

		case 32:
			frameDecoder = decoderContainer.getDecoder("PacketMove");
			break;
		default:
			;
		}
		return frameDecoder;
	}

	/**
	 * 初始化异步任务的线程池
	 */

	private void initAsyncTaskExcutor() {
		// Zero or negative configured sizes keep the current value of ASYNC_EXECUTOR_POOL_SIZE.
		if (ServerParam.DECODER_THREAD_POOL_SIZE > 0) {
			ASYNC_EXECUTOR_POOL_SIZE = ServerParam.DECODER_THREAD_POOL_SIZE;
		}

		// A LinkedBlockingQueue created without a capacity is unbounded; it is passed to the pool
		// factory together with a thread factory named for decode tasks.
		asyncDecodeOperationQueue = new LinkedBlockingQueue<Runnable>();
		asyncDecodeExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_EXECUTOR_POOL_SIZE,
				new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncDecodeOperationQueue);
	}

	/**
	 * 初始化各个解析器
	 */
	private void initDecoderContainer() {
		// Registers decoders under the names that getDecoderByCommandNum uses; "EchoTime",
		// "QueryTrashSlot" and "TImeSync" have no case there, so no command byte reaches them.
		decoderContainer.addDecoder("PacketOff", PacketOffDecoder.getDecoderInstance());
		decoderContainer.addDecoder("PacketOn", PacketOnDecoder.getDecoderInstance());
		decoderContainer.addDecoder("MachineStatus",
				MachineStatusDecoder.getMachineStatusDecoder());
		decoderContainer.addDecoder("SorterParam",
				SorterParamDecoder.getSorterParamDecoder());
		decoderContainer.addDecoder("SlotPack", SlotPackDecoder.getDecoderInstance());
		decoderContainer.addDecoder("SlotUnlock", SlotUnlockDecoder.getDecoderInstance());
		decoderContainer.addDecoder("EchoTime", EchoTimeDecoder.getInstance());
		decoderContainer.addDecoder("QueryTrashSlot", QueryTrashSlotDecoder.getInstance());
		decoderContainer.addDecoder("TImeSync", new TimeSyncronizedDecoder());

		decoderContainer.addDecoder("SlotNormal", SlotNormalDecoder.getDecoderInstance());
		decoderContainer.addDecoder("SlotFull", SlotFullDecoder.getDecoderInstance());
		decoderContainer.addDecoder("PacketMove", PacketMoveDecoder.getDecoderInstance());
	}

	// 初始化Json服务容器
	private void initJsonServiceContainer() {
		// Keys must equal the ServiceName values clients send; the lookup is by exact string.
		container.addJsonService("OrderInfo", new OrderRecJsonService());
		container.addJsonService("RejectGoods", new ReturnRecJsonService());
		container.addJsonService("OrderCheck", new OrderCheckedJsonService());
	}

	/**
	 * Run async task to decode frame
	 * 
	 * @param task
	 */
	private void runAsyncDecodeTask(Runnable task) {
		// A null task is ignored; if execute throws, for example because init has not yet created
		// the executor, the failure is logged and that request is lost.
		try {
			if (task != null) {
				asyncDecodeExecutor.execute(task);
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance()
					.execute(new LogTask(new Log4jLogger(logger),
							"Run async task to decode failed : " + e.getMessage(), 2));
		}
	}

	public void init() {
		// The executor is built before the services are registered; both must be in place before
		// the first request in pool mode.
		initAsyncTaskExcutor();
		initJsonServiceContainer();
	}

	public void postInitProcess() {
		// Reports the mode read at the time of this call, which must match the branch
		// handleRequest takes as long as the flag is not changed.
		String requestMode = "Request In New Thread";
		if (!SorterCommonParams.getInstance().isNewThreadEachRequest()) {
			requestMode = "Request In Thread Pool";
		}

		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
				"FrameDecoderManager initialize successfully, " + "Pool size:[" + ASYNC_EXECUTOR_POOL_SIZE
						+ "] reqeust mode:[" + requestMode + "]",
				3));
	}

}
