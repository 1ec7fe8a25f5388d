/*
 * Receives raw byte requests and, for each one, queues a task on a pool sized by
 * EXECUTOR_POOL_SIZE. The task decodes the bytes as UTF-8 JSON, reads the "ServiceName" field and
 * passes the parsed object to the service registered under that name. An unknown name falls back
 * to the service registered as "Error". One shared instance comes from getInstance, and init must
 * run before the first request, because it fills the name-to-service container and creates the
 * executor that every queued task needs. Parse failures and exceptions inside a task are only
 * logged, so no reply is sent from here on failure.
 */
package com.brameto.server.jsonservice;

import com.brameto.common.RequestHandler;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonservice.DefaultJsonServiceContainer;
import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.jsonservice.JsonServiceContainer;
import com.brameto.common.log.LogUtil;
import com.brameto.common.thread.CommonExecutorFactory;
import com.brameto.common.thread.CounterThreadFactory;
import com.brameto.server.jsonservice.serivces.ChangeSortModeJsonService;
import com.brameto.server.jsonservice.serivces.EchoJsonService;
import com.brameto.server.jsonservice.serivces.ErrorJsonService;
import com.brameto.server.jsonservice.serivces.RenewTrashSlotJsonService;
import com.brameto.server.jsonservice.serivces.ResetPlatJsonService;
import com.brameto.server.jsonservice.serivces.ScanInfoJsonService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Dispatches JSON requests to the registered services by their service name.
 * 
 * 
 */
public class JsonServiceManager implements RequestHandler {
	/**
	 * Holder idiom: class initialization creates INSTANCE once, on the first getInstance call, and
	 * the JVM's initialization locking keeps concurrent first calls from building a second
	 * instance.
	 */
	private static class JsonServiceManagerHolder {
		private static final JsonServiceManager INSTANCE = new JsonServiceManager();
	}
	protected static final Logger logger = Logger.getLogger(JsonServiceManager.class);
	/**
	 * Key read from every request object to choose its service; sendEchoDataToRemoteLogger writes
	 * the same key as a literal in its message text.
	 */
	public final static String JSON_SERVICE_NAME = "ServiceName";

	public static JsonServiceManager getInstance() {
		return JsonServiceManagerHolder.INSTANCE;
	}


	private final static String ASYNC_OPERATION_EXECUTOR_NAME = "Json-Service-Task";
	/**
	 * Not final, but read only inside initAsyncJsonTaskExcutor, so changing it after init has no
	 * effect on the pool already built.
	 */
	private static int EXECUTOR_POOL_SIZE = 3;
	private Executor asyncJsonServiceExecutor;
	/**
	 * Handed to the pool as its work queue and holds tasks waiting for a free thread; a
	 * LinkedBlockingQueue built without a capacity is bounded only by Integer.MAX_VALUE.
	 */
	private BlockingQueue<Runnable> asyncJsonServiceOperationQueue;
	/**
	 * Filled once by initJsonServiceContainer and then only read, from several pool threads at
	 * once.
	 */
	private final JsonServiceContainer container = new DefaultJsonServiceContainer();

	private JsonServiceManager() {

	}

	@Override
	public void handleRequest(final Channel channel, final Object requestObj) {
		// This cast runs on the caller's thread before any task is queued, so a non-byte[] request
		// throws ClassCastException straight back to the caller instead of being logged.
		final byte[] request = (byte[]) requestObj;
		Runnable serviceTask = new Runnable() {
			@Override
			public void run() {
				JsonService accessor = null;
				try {
					JSONObject requestJSONObject = parseServiceJsonData(request);
					// parseServiceJsonData has already logged the failure, so the task just ends
					// without a reply.
					if (requestJSONObject == null) {
						return;
					}
					// A missing key makes getString throw JSONException, which the catch below
					// logs.
					String serviceName = requestJSONObject.getString(JSON_SERVICE_NAME);
					if (serviceName == null) {
						return;
					}
					accessor = container.getJsonService(serviceName);
					if (accessor == null) {
						// For example, {"ServiceName":"Foo"} matches nothing registered, so the
						// whole object goes to the ErrorJsonService added under "Error".
						accessor = container.getJsonService("Error");
					}
					if (accessor != null) {
						accessor.handleRequest(channel, requestJSONObject);
					}
				} catch (Exception ex) {
					LogUtil.LogError(logger, "When Json server handlerRequest exception  [" + channel.getRemoteAddress() + "] -- " + ex.getMessage());
					// Restores the interrupt flag on the pool thread so the interruption is not
					// swallowed by the catch.
					if (ex instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		executeInThreadPool(serviceTask);
	}

	@Override
	public void onChannelConnected(final Channel channel) {
	}

	@Override
	public void onChannelDisconnected(final Channel channel) {
	}
	
	/**
	 * Both steps must finish before handleRequest is called; without the executor, each task
	 * submission fails and is only logged in runAsyncJsonTask.
	 */
	public void init() {
		initJsonServiceContainer();
		initAsyncJsonTaskExcutor();
	}

	public void postInitProcess() {
		LogUtil.LogDebug(logger, "JsonServiceManager initialize successfully");

	}

	/**
	 * Sends an Echo message to each channel listed by JsonChannelManager; a channel whose id is 42
	 * gets {"ServiceName":"Echo","Channel-Id":"42"}.
	 */
	public void sendEchoDataToRemoteLogger() {
		Channel[] clientChannels = JsonChannelManager.getInstance().getChannelList();
		for (Channel channel : clientChannels) {
			String sortInfoContent = "{\"ServiceName\":\"Echo\",\"Channel-Id\":\"" + channel.getId() + "\"}";
			JsonChannelManager.getInstance().commitResponse(channel, sortInfoContent.getBytes(), false);
		}
	}

	private void executeInThreadPool(final Runnable executeRunnable) {
		runAsyncJsonTask(executeRunnable);
	}

	private void initAsyncJsonTaskExcutor() {
		asyncJsonServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		asyncJsonServiceExecutor = CommonExecutorFactory.newFixedThreadPool(EXECUTOR_POOL_SIZE, new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME),
				asyncJsonServiceOperationQueue);
	}

	/**
	 * Keys must equal the request's ServiceName exactly; note that "PlatScanned" maps to
	 * ScanInfoJsonService.
	 */
	private void initJsonServiceContainer() {
		container.addJsonService("Echo", new EchoJsonService());
		container.addJsonService("Error", new ErrorJsonService());
		container.addJsonService("ResetPlat", new ResetPlatJsonService());
		container.addJsonService("RenewTrashSlot", new RenewTrashSlotJsonService());
		container.addJsonService("PlatScanned", new ScanInfoJsonService());
		container.addJsonService("ChangeSortMode", new ChangeSortModeJsonService());
	}

	private JSONObject parseServiceJsonData(final byte[] request) {
		JSONObject requestJSONObject = null;
		try {
			String jsonString = new String(request, "UTF-8");
			JSONTokener jsonTokener = new JSONTokener(jsonString);
			// Malformed text, or a top-level value that is not an object and so fails this cast,
			// ends in the catch below and yields null.
			requestJSONObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Parse Json service name exception -- " + ex.getMessage());
			requestJSONObject = null;
		}
		return requestJSONObject;
	}

	/**
	 * A null task is ignored; a rejected submission or an executor not yet built is logged, and
	 * that request is dropped with no reply.
	 */
	private void runAsyncJsonTask(final Runnable task) {
		try {
			if (task != null) {
				asyncJsonServiceExecutor.execute(task);
			}
		} catch (Exception e) {
			LogUtil.LogError(logger, "run async task to access json service request failed : " + e.getMessage());
		}
	}
}
