/*
 * Takes raw byte requests from Netty channels, decodes them as UTF-8 JSON and hands each one to
 * the JsonService registered under its "ServiceName" value, with unknown names going to the
 * "Error" service. Each request becomes a Runnable. A flag in SorterCommonParams decides whether
 * it runs on a new thread or on a fixed pool of six threads fed by an unbounded queue. init must
 * run before requests arrive, because it fills the service container and creates the pool.
 * Services write their replies back through JsonChannelManager.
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
import com.brameto.server.jsonservice.serivces.EchoJsonService;
import com.brameto.server.jsonservice.serivces.ErrorJsonService;
import com.brameto.server.jsonservice.serivces.GetVideoSortCodeService;
import com.brameto.server.jsonservice.serivces.LoginJsonService;
import com.brameto.server.jsonservice.serivces.RegistVideoJsonService;
import com.brameto.server.jsonservice.serivces.RenewTrashSlotJsonService;
import com.brameto.server.jsonservice.serivces.ResetPlatJsonService;
import com.brameto.server.jsonservice.serivces.ScannedJsonService;
import com.brameto.server.jsonservice.serivces.SetSortStatusJsonService;
import com.brameto.server.jsonservice.serivces.ShiftJsonService;
import com.brameto.server.jsonservice.serivces.StoBarcodeQueryJsonService;
import com.brameto.server.jsonservice.serivces.StoSlotBindJsonService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonServiceManager implements RequestHandler {
	/**
	 * Key read from every request to pick the handler; the services also write it into their
	 * replies.
	 */
	public static final String JSON_SERVICE_NAME = "ServiceName";
	
	
	/**
	 * Holder idiom: the JVM creates the single instance on the first getInstance call, once and
	 * lazily, through class initialisation.
	 */
	private static class JsonServiceManagerHolder {
		private static final JsonServiceManager INSTANCE = new JsonServiceManager();
	}

	protected static final Logger logger = Logger
			.getLogger(JsonServiceManager.class);

	/**
	 * Number of worker threads in pool mode; any requests beyond six wait in the queue rather than
	 * being rejected.
	 */
	private static int ASYNC_HTTP_EXECUTOR_POOL_SIZE = 6;

	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Json-Service-Task";

	private Executor asyncJsonServiceExecutor;

	/**
	 * Created without a capacity bound, so a slow service lets requests pile up here without
	 * limit.
	 */
	private BlockingQueue<Runnable> asyncJsonServiceOperationQueue;

	public static JsonServiceManager getInstance() {
		return JsonServiceManagerHolder.INSTANCE;
	}

	/**
	 * Created empty in the constructor and filled by initJsonServiceContainer; pool threads read
	 * it for every request.
	 */
	private final JsonServiceContainer container;

	private JsonServiceManager() {
		container = new DefaultJsonServiceContainer();
	}

	@Override
	public void handleRequest(final Channel channel, Object requestObj) {
		// The caller must pass a byte array; any other type throws ClassCastException on the
		// calling thread before a task is built.
		final byte[] request = (byte[]) requestObj;
		
		// Parsing and dispatch happen inside the task, so the Netty thread that calls
		// handleRequest returns at once.
		Runnable serviceTask = new Runnable() {
			@Override
			public void run() {
				JsonService accessor = null;
				try {
					JSONObject requestJSONObject = parseServiceJsonData(request);
					// Null means parsing failed and was already logged; the request is dropped and
					// no reply is sent.
					if (requestJSONObject == null) {
						return;
					}
						
					// org.json getString throws when the key is absent, so a request without a
					// ServiceName ends in the catch block below.
					String serviceName = requestJSONObject
							.getString(JSON_SERVICE_NAME);
					if (serviceName == null) {
						return;
					}
					
					// Example: ServiceName "Foo" matches nothing, so the request goes to
					// ErrorJsonService, registered as "Error".
					accessor = container.getJsonService(serviceName);
					if (accessor == null) {
						accessor = container
								.getJsonService("Error");
					}
					
					if (accessor != null) {
						accessor.handleRequest(channel, requestJSONObject);
					}
				} catch (Exception ex) {

					// Any failure in parsing, lookup or the service itself is logged at level 2
					// with the peer address, and the client gets no reply.
					LoggerExecutor.getInstance().execute(
							new LogTask(new Log4jLogger(logger),
									"When Json server handlerRequest exception "
											+ " ["
											+ channel.getRemoteAddress()
											+ "] -- " + ex.getMessage(),
									2));

					if (ex instanceof InterruptedException) {
						// Restores the interrupt flag that catching the exception cleared, so the
						// pool thread can still see it.
						Thread.currentThread().interrupt();
					} 
					
				}
			}
		};

		// The flag is read on every request, so changing it affects later requests without a
		// restart.
		if (SorterCommonParams.getInstance().isNewThreadEachRequest()) {
			executeInNewThread(serviceTask);
		} else {
			executeInThreadPool(serviceTask);
		}
	}

	@Override
	public void onChannelConnected(Channel channel) {
	}

	@Override
	public void onChannelDisconnected(Channel channel) {
	}

	public void init() {
		// Services are registered before the executor exists; both must be in place before the
		// first request in pool mode.
		initJsonServiceContainer();

		initAsyncJsonTaskExcutor();

	}

	public void postInitProcess() {
		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(logger),
						"JsonServiceManager initialize successfully",
						3));
	}

    /**
     * Pushes an Echo message to each channel JsonChannelManager currently lists; for channel id 42
     * the payload is {"ServiceName":"Echo","Channel-Id":"42"}, encoded in the platform default
     * charset.
     */
    public void sendEchoDataToRemoteLogger() {
        Channel[] clientChannels = JsonChannelManager.getInstance().getChannelList();
        for(Channel channel : clientChannels) {
        	String sortInfoContent = "{\"ServiceName\":\"Echo\",\"Channel-Id\":\"" + channel.getId() + "\"}";
        	JsonChannelManager.getInstance().commitResponse(channel,
        			sortInfoContent.getBytes(), false);
        }        
    }
	
	
	private void executeInNewThread(final Runnable executeRunnable) {
		// One new thread per request, with no reuse and no limit on how many run at once.
		new Thread(executeRunnable).start();
	}

	private void executeInThreadPool(final Runnable executeRunnable) {
		runAsyncJsonTask(executeRunnable);
	}

	private void initAsyncJsonTaskExcutor() {
		asyncJsonServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		asyncJsonServiceExecutor = CommonExecutorFactory.newFixedThreadPool(
				ASYNC_HTTP_EXECUTOR_POOL_SIZE, new CounterThreadFactory(
						ASYNC_OPERATION_EXECUTOR_NAME),
				asyncJsonServiceOperationQueue);

	}

	private void initJsonServiceContainer() {
        // Keys here are the ServiceName values clients send; several come from each class's NAME
        // constant, such as "Login", "BusyStatus", "ResetPlat" and "RegistVideo".
        container.addJsonService("Echo", new EchoJsonService());
		container.addJsonService("Error", new ErrorJsonService());
		
		container.addJsonService(ResetPlatJsonService.NAME, new ResetPlatJsonService());
        container.addJsonService("PlatScanned", new ScannedJsonService());
		container.addJsonService("CheckTime", new CheckTimeJsonService());
        container.addJsonService("RenewTrashSlot", new RenewTrashSlotJsonService());
        container.addJsonService(SetSortStatusJsonService.NAME, new SetSortStatusJsonService());
        container.addJsonService("SlotPacketBind", new StoSlotBindJsonService());
        container.addJsonService(LoginJsonService.NAME, new LoginJsonService());
        container.addJsonService("GetVideoSortCode", new GetVideoSortCodeService());
        container.addJsonService(RegistVideoJsonService.NAME, new RegistVideoJsonService());
        container.addJsonService("BarcodeQuery", new StoBarcodeQueryJsonService());
        container.addJsonService(BusyStatusCheckJsonService.NAME, new BusyStatusCheckJsonService());
        container.addJsonService("Shift", new ShiftJsonService());
        
	}

	private JSONObject parseServiceJsonData(byte[] request) {
		JSONObject requestJSONObject = null;
		try {
			String jsonString = new String(request, "UTF-8");

			JSONTokener jsonTokener = new JSONTokener(jsonString);
			// nextValue reads only the first JSON value; a top-level array or bare string fails
			// the cast, and the catch turns that into null.
			requestJSONObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Parse Json service name exception -- "
							+ ex.getMessage(), 2));
			requestJSONObject = null;
		}
		return requestJSONObject;
	}

	/**
	 * Null tasks are ignored. If the executor throws, for example because init has not run yet,
	 * the error is logged and the request is dropped.
	 */
	private void runAsyncJsonTask(Runnable task) {
		try {
			if (task != null) {
				asyncJsonServiceExecutor.execute(task);
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"run async task to access json service request failed "
									+ ": " + e.getMessage(),
							2));

		}
	}

}
