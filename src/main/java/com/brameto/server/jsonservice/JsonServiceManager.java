/*
 * Takes raw JSON requests from clients, parses each one on a small worker pool and sends it, by
 * its ServiceName field, to a handler stored in a shared name-to-service container. handleRequest
 * wraps each request in a task, and executeInThreadPool and runAsyncJsonTask hand that task to the
 * executor. The task parses the bytes with parseServiceJsonData, looks up the service and falls
 * back to the "Error" service for unknown names. init must run before any request arrives, because
 * it fills the container and creates the executor that handleRequest relies on. The single
 * instance is reached through getInstance.
 */
package com.brameto.server.jsonservice;

import com.brameto.common.RequestHandler;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.DefaultJsonServiceContainer;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.common.jsonserver.jsonservice.JsonServiceContainer;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;
import com.brameto.server.jsonservice.serivces.BoxInfoClearJsonService;
import com.brameto.server.jsonservice.serivces.CheckTimeJsonService;
import com.brameto.server.jsonservice.serivces.ChooseLineCodeJsonService;
import com.brameto.server.jsonservice.serivces.EchoJsonService;
import com.brameto.server.jsonservice.serivces.ErrorJsonService;
import com.brameto.server.jsonservice.serivces.GetVideoSortCodeService;
import com.brameto.server.jsonservice.serivces.LoginJsonService;
import com.brameto.server.jsonservice.serivces.MesHeartBeatJsonService;
import com.brameto.server.jsonservice.serivces.MesInfoJsonService;
import com.brameto.server.jsonservice.serivces.QueryAllLineCodeJsonService;
import com.brameto.server.jsonservice.serivces.RenewAllBoxInfos;
import com.brameto.server.jsonservice.serivces.RenewTrashSlotJsonService;
import com.brameto.server.jsonservice.serivces.ResetPlatJsonService;
import com.brameto.server.jsonservice.serivces.SlotsPackJsonService;
import com.brameto.server.jsonservice.serivces.SlotsUnlockJsonService;
import com.brameto.server.jsonservice.serivces.VideoHeartBeatJsonService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 外部Json服务管理类
 *
 */
public class JsonServiceManager implements RequestHandler {
	// json ServiceName值
	public final static String JSON_SERVICE_NAME = "ServiceName";

	// json Data值
	public final static String JSON_DATA = "Data";

	/**
	 * 外部服务 -- 日志
	 */
	protected final static Logger logger = Logger
			.getLogger(JsonServiceManager.class);

	/**
	 * Holder for the lazily initialized JsonServiceManager singleton.
	 */
	private static class JsonServiceManagerHolder {
		/**
		 * INSTANCE holds the singleton instance of JsonServiceManager.
		 */
		private static final JsonServiceManager INSTANCE = new JsonServiceManager();
	}

	/**
	 * Class initialisation of the holder runs once under the JVM's initialisation lock, so
	 * concurrent first calls all get the same instance without explicit synchronisation.
	 */
	public static JsonServiceManager getInstance() {
		/**
		 * <pre>
		 * Implementation Note:
		 * Lazy Initialization and Access by Holder
		 *   The holder class is loaded only when it is first referenced here.
		 * </pre>
		 */
		return JsonServiceManagerHolder.INSTANCE;
	}

	/**
	 * Shared by every worker thread: it is filled by init and afterwards only read through
	 * getJsonService while requests are dispatched.
	 */
	private final JsonServiceContainer container = new DefaultJsonServiceContainer();

	private JsonServiceManager() {
	}

	/**
	 * Must be called once before requests reach handleRequest; services are registered before the
	 * executor exists, so no task can run against an empty container.
	 */
	public void init() {
		initJsonServiceContainer();
		initAsyncJsonTaskExcutor();
	}

	public void postInitProcess() {
		LogUtil.LogDebug(logger, "JsonServiceManager initialize successfully");
	}

	/**
	 * Runs on the caller's thread only long enough to queue a task, so the network thread is not
	 * held by service work; requestObj must be a byte array, or the cast fails here before any
	 * task is queued.
	 */
	@Override
	public void handleRequest(Channel channel, final Object requestObj) {
		// Each request is handled by a task in the executor
		final byte[] request = (byte[]) requestObj;
		Runnable serviceTask = new Runnable() {
			public void run() {
				JsonService accessor = null;
				try {
					// After parse the request, we should find the right json
					// service class to handle request
					JSONObject requestJSONObject = parseServiceJsonData(request);
					// Null means the bytes were not a JSON object; parseServiceJsonData has
					// already logged why, and the request is dropped with no reply.
					if (requestJSONObject == null) {
						return;
					}
					// With org.json, a missing ServiceName key makes getString throw JSONException
					// instead of returning null, and the catch below logs it.
					String serviceName = requestJSONObject
							.getString(JSON_SERVICE_NAME);
					if (serviceName == null) {
						return;
					}

					// Example: {"ServiceName":"Foo"} has no registered handler, so the whole
					// request object goes to the "Error" service instead.
					accessor = container.getJsonService(serviceName);
					if (accessor == null) {
						// means no service handler for
						// this
						// json string
						accessor = container.getJsonService("Error");
					}
					// Null here only when no "Error" service is registered either.
					if (accessor != null) {
						accessor.handleRequest(channel, requestJSONObject);
					}
				} catch (Exception ex) {
					// Failures inside a service are logged with the peer address and swallowed, so
					// one bad request does not end the worker's task loop.
					LogUtil.LogError(logger, "When Json server handlerRequest exception  [" + channel.getRemoteAddress() + "] -- " + ex.getMessage());

					// Restores the interrupt flag that was cleared when the exception was thrown,
					// so the pool thread can still see it.
					if (ex instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		executeInThreadPool(serviceTask);
	}

	@Override
	public void onChannelConnected(Channel channel) {
	}

	@Override
	public void onChannelDisconnected(Channel channel) {
	}

	/**
	 * Sends an echo message to every connected Json client.
	 */
	public void sendEchoDataToRemoteLogger() {
		// Sends each current JSON channel an Echo message carrying its own id; for example,
		// channel id 12 gets {"ServiceName":"Echo","Channel-Id":"12"}.
		Channel[] clientChannels = JsonChannelManager.getInstance()
				.getChannelList();
		for (Channel channel : clientChannels) {
			// set what we want to send to log server.
			String sortInfoContent = "{" + "\"ServiceName\":\"Echo\","
					+ "\"Channel-Id\":\"" + channel.getId() + "\"" + "}";
			JsonChannelManager.getInstance().commitResponse(channel,
					sortInfoContent.getBytes(), false);
		}
	}

	// 异步task执行
	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Json-Service-Task";
	/**
	 * Thread count passed to CommonExecutorFactory for the request pool.
	 */
	private static int EXECUTOR_POOL_SIZE = 3;
	private Executor asyncJsonServiceExecutor;
	/**
	 * Created without a capacity, so its bound is Integer.MAX_VALUE and waiting requests are
	 * limited only by memory.
	 */
	private BlockingQueue<Runnable> asyncJsonServiceOperationQueue;

	// 线程池执行外部服务
	private void executeInThreadPool(Runnable executeRunnable) {
		runAsyncJsonTask(executeRunnable);
	} // executeInThreadPool

	private void initAsyncJsonTaskExcutor() {
		// A new queue and executor are made on each call; the queue is passed to the factory along
		// with the pool size and thread factory.
		asyncJsonServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		asyncJsonServiceExecutor = CommonExecutorFactory.newFixedThreadPool(
				EXECUTOR_POOL_SIZE, new CounterThreadFactory(
						ASYNC_OPERATION_EXECUTOR_NAME),
				asyncJsonServiceOperationQueue);
	}

	/**
	 * Each key is the exact ServiceName value clients send; BoxInfoClear and ChooseLineCode also
	 * put their NAME constant back into their replies.
	 */
	private void initJsonServiceContainer() {
		// 初始化回显服务
		container.addJsonService("Echo", new EchoJsonService());
		// 初始化错误报文处理服务
		container.addJsonService("Error", new ErrorJsonService());
		// 初始化复位供件台服务
		container.addJsonService("ResetPlat", new ResetPlatJsonService());
		// 初始化授时服务
		container.addJsonService(CheckTimeJsonService.NAME, new CheckTimeJsonService());
		//条码中套>> 初始化下载回收格服务
		container.addJsonService("RenewTrashSlot", new RenewTrashSlotJsonService());
		//上架解锁 >>初始化解锁服务
		container.addJsonService("SlotUnlock", new SlotsUnlockJsonService());
		
		container.addJsonService("SlotPack", new SlotsPackJsonService());
		// 初始化清空所有料箱服务
		container.addJsonService(BoxInfoClearJsonService.NAME, new BoxInfoClearJsonService());
		container.addJsonService(MesInfoJsonService.NAME, new MesInfoJsonService());
		// 初始化MES心跳包服务
		container.addJsonService(MesHeartBeatJsonService.NAME, new MesHeartBeatJsonService());
		// 初始化全部料箱服务
		container.addJsonService("RenewAllBoxInfo", new RenewAllBoxInfos());
		// 初始化线别服务
		container.addJsonService(ChooseLineCodeJsonService.NAME, new ChooseLineCodeJsonService());
		// 初始化查询线别服务
		container.addJsonService("QueryAllLineCode", new QueryAllLineCodeJsonService());
		// 初始化账号密码服务
		container.addJsonService(LoginJsonService.NAME, new LoginJsonService());
		
		// 初始化视觉编号服务
		container.addJsonService(GetVideoSortCodeService.NAME, new GetVideoSortCodeService());
		// 初始化视觉心跳服务
		container.addJsonService("VideoHeartBeat", new VideoHeartBeatJsonService());
	}

	/**
	 * Decodes the bytes as UTF-8 and reads only the first JSON value. A top-level array or scalar
	 * fails the cast, and empty or malformed text makes the tokenizer throw; in each case the
	 * error is logged and null is returned.
	 */
	private JSONObject parseServiceJsonData(byte[] request) {
		JSONObject requestJSONObject = null;
		try {
			String jsonString = new String(request, "UTF-8");
			JSONTokener jsonTokener = new JSONTokener(jsonString);
			requestJSONObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Parse Json service name exception -- " + ex.getMessage());
			requestJSONObject = null;
		}
		return requestJSONObject;
	}

	/**
	 * A null task is ignored. If execute throws, for example because init has not yet created the
	 * executor, the error is logged and the request is lost with no reply.
	 */
	private void runAsyncJsonTask(Runnable task) {
		try {
			if (task != null) {
				asyncJsonServiceExecutor.execute(task);
			}
		} catch (Exception e) {
			LogUtil.LogError(logger, "run async task to access json service request failed : " + e.getMessage());
		}
	}

}
