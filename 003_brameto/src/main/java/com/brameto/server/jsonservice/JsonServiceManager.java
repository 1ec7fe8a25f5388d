/*
 * A single shared handler turns each raw byte payload from a JSON channel into a JSONObject, looks
 * up a registered service by the request's "ServiceName" value, and runs that service off the
 * calling thread. init must run before requests are handled, because dispatch reads the
 * name-to-service entries and the thread pool that init sets up. The configuration decides per
 * request whether a task gets its own new thread or goes to the fixed pool. Names with no
 * registered service fall back to the service registered as "Error". The manager also broadcasts
 * Echo packets to all JSON channels when a service asks for it.
 */
package com.brameto.server.jsonservice;

import com.brameto.common.RequestHandler;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonservice.DefaultJsonServiceContainer;
import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.jsonservice.JsonServiceContainer;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.thread.CommonExecutorFactory;
import com.brameto.common.thread.CounterThreadFactory;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.jsonservice.serivces.BusyStatusCheckJsonService;
import com.brameto.server.jsonservice.serivces.CheckTimeJsonService;
import com.brameto.server.jsonservice.serivces.DelOrderJsonService;
import com.brameto.server.jsonservice.serivces.EchoJsonService;
import com.brameto.server.jsonservice.serivces.ErrorJsonService;
import com.brameto.server.jsonservice.serivces.GetVideoSortCodeService;
import com.brameto.server.jsonservice.serivces.LoginJsonService;
import com.brameto.server.jsonservice.serivces.OrderInfoJsonService;
import com.brameto.server.jsonservice.serivces.RegistVideoJsonService;
import com.brameto.server.jsonservice.serivces.RenewTrashSlotJsonService;
import com.brameto.server.jsonservice.serivces.ResetPlatJsonService;
import com.brameto.server.jsonservice.serivces.ResetSlotColorJsonService;
import com.brameto.server.jsonservice.serivces.ScannedJsonService;
import com.brameto.server.jsonservice.serivces.SlotBindJsonService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonServiceManager implements RequestHandler {
	
	/**
	 * Key read from every incoming request to choose the service, and the key written into the
	 * Echo packets this class builds.
	 */
	public static final String JSON_SERVICE_NAME = "ServiceName" ;
	
	protected static final Logger logger = Logger.getLogger(JsonServiceManager.class);

	/**
	 * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
	 * initialization makes that creation happen once even under concurrent calls.
	 */
	private static class JsonServiceManagerHolder {

		private static final JsonServiceManager INSTANCE = new JsonServiceManager();

	}

	public static JsonServiceManager getInstance() {
		return JsonServiceManagerHolder.INSTANCE;
	}

	/**
	 * Maps service names to handlers; it stays empty until init registers the services.
	 */
	private final JsonServiceContainer container;

    private static int ASYNC_HTTP_EXECUTOR_POOL_SIZE = 6;

    private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Json-Service-Task";

    private Executor asyncJsonServiceExecutor;

    /**
     * Unbounded queue shared with the pool, so tasks wait here when all pool threads are busy
     * instead of being refused for lack of space.
     */
    private BlockingQueue<Runnable> asyncJsonServiceOperationQueue;
	

	private JsonServiceManager() {
		container = new DefaultJsonServiceContainer();
	}

	@Override
	public void handleRequest(Channel channel, Object requestObj) {
		// The cast runs on the caller's thread, outside the task's try, so a non-byte[] payload
		// throws ClassCastException to the caller instead of being logged.
		byte[] request = (byte[]) requestObj;
		Runnable serviceTask = new Runnable() {

			@Override
			public void run() {
				JsonService accessor = null;
				try {
					
					// Parse failures are already logged inside parseServiceJsonData, so a null
					// here just ends the task.
					JSONObject requestJSONObject = parseServiceJsonData(request);
					if (requestJSONObject == null)
						return;
					
					// org.json's getString throws JSONException when the key is absent, so a
					// request without ServiceName lands in the catch below and is logged.
					String serviceName = requestJSONObject.getString(JSON_SERVICE_NAME);
					if (serviceName == null)
						return;
					
					accessor = container.getJsonService(serviceName);

					// Unknown names fall back to the "Error" entry, for example a ServiceName of
					// "Foo" is handled by ErrorJsonService.
					if (accessor == null) {
						accessor = container.getJsonService("Error");
					}

					// Both lookups can still return null when init has not filled the container,
					// and then the request is dropped silently.
					if (accessor != null) {
						accessor.handleRequest(channel, requestJSONObject);
					}
				} catch (Exception ex) {
					LoggerExecutor.getInstance().execute(
							new LogTask(new Log4jLogger(logger), "When Json server handlerRequest exception  " + "[" + channel.getRemoteAddress()
									+ "] -- " + ex.getMessage(), 2));
					// Catching Exception also swallows InterruptedException, so the interrupt flag
					// is set again for whatever runs next on this thread.
					if (ex instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		// The flag is read for each request, so changing it at runtime affects the next request
		// without a restart.
		if (SorterCommonParams.getInstance().isNewThreadEachRequest()) {
			executeInNewThread(serviceTask);
		} else {
			executeInThreadPool(serviceTask);
		}

	}

	@Override
	public void onChannelConnected(Channel channel) {
		// do nothing
	}

	@Override
	public void onChannelDisconnected(Channel channel) {
		// do nothing
	}

	public void init() {
		initJsonServiceContainer();
        initAsyncJsonTaskExcutor();
	}
	
	public void postInitProcess() {
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "JsonServiceManager initialize successfully", 3));
	}

    //远程Log发送Echo数据包
    public void sendEchoDataToRemoteLogger() {
        // Sends to every connected JSON channel, the requester included; with no channels nothing
        // is sent.
        Channel[] clientChannels = JsonChannelManager.getInstance().getChannelList();
        for (Channel channel : clientChannels) {
            // The channel id is embedded as a string, so each channel receives a packet naming
            // itself.
            String sortInfoContent = "{\"ServiceName\":\"" + EchoJsonService.NAME + "\",\"Channel-Id\":\""+channel.getId()+"\"}";
            JsonChannelManager.getInstance().commitResponse(channel, sortInfoContent.getBytes(), false);
        }
    }

	private void executeInNewThread(Runnable executeRunnable) {
		Thread thread = new Thread(executeRunnable);
		thread.start();
	}

	private void executeInThreadPool(Runnable executeRunnable) {
		runAsyncJsonTask(executeRunnable);
	}
	
	 /**
	  * The pool threads take their work from the queue created here, and the thread factory names
	  * them after ASYNC_OPERATION_EXECUTOR_NAME.
	  */
	 private void initAsyncJsonTaskExcutor() {
	        asyncJsonServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
	        asyncJsonServiceExecutor = CommonExecutorFactory.newFixedThreadPool(
	                ASYNC_HTTP_EXECUTOR_POOL_SIZE, new CounterThreadFactory(
	                        ASYNC_OPERATION_EXECUTOR_NAME), asyncJsonServiceOperationQueue);
	 }
	
	/**
	 * Keys must equal the ServiceName values clients send. CheckTime and DelOrder also compare the
	 * name against their own NAME, so those keys have to stay tied to that constant.
	 */
	private void initJsonServiceContainer() {
		container.addJsonService(EchoJsonService.NAME, new EchoJsonService());
		container.addJsonService("Error", new ErrorJsonService());
		container.addJsonService("ResetPlat", new ResetPlatJsonService());
		container.addJsonService("PlatScanned", new ScannedJsonService());
        container.addJsonService(CheckTimeJsonService.NAME, new CheckTimeJsonService());
		container.addJsonService("RenewTrashSlot", new RenewTrashSlotJsonService());
		container.addJsonService("SlotPacketBind", new SlotBindJsonService());
		container.addJsonService("Login", new LoginJsonService());
        container.addJsonService(GetVideoSortCodeService.NAME, new GetVideoSortCodeService());
		container.addJsonService("RegistVideo", new RegistVideoJsonService());
		container.addJsonService(BusyStatusCheckJsonService.NAME, new BusyStatusCheckJsonService());
		container.addJsonService("OrderInfo", new OrderInfoJsonService());
		container.addJsonService(DelOrderJsonService.NAME, new DelOrderJsonService());
		container.addJsonService("ResetSlotColor", new ResetSlotColorJsonService());
	}

	private JSONObject parseServiceJsonData(byte[] request) {
		JSONObject requestJSONObject = null;
		try {
			// JSONTokener.nextValue returns any JSON value, so an array or bare string fails the
			// cast, for example "[1]" gives a JSONArray and then a ClassCastException. That case
			// is caught, logged and turned into null.
			String jsonString = new String(request, "UTF-8");
			JSONTokener jsonTokener = new JSONTokener(jsonString);
			requestJSONObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Parse Json service name exception -- " + ex.getMessage(), 2));
			requestJSONObject = null;
		}
		return requestJSONObject;
	}

	/**
	 * A null task is ignored, and an error thrown by execute is logged instead of being passed to
	 * handleRequest.
	 */
	private void runAsyncJsonTask(Runnable task) {
        try {
            if (task != null)
                asyncJsonServiceExecutor.execute(task);
        } catch (Exception e) {
        	LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "run async task to access json service request failed : "
                    + e.getMessage(), 2));
        }
    }
}
