/*
 * Runs each incoming Netty HttpRequest on a pool sized by ASYNC_HTTP_EXECUTOR_POOL_SIZE. The text
 * after the last "/" of the URI is taken as a service name. The UTF-8 body string and the original
 * request go to the matching HttpService in the container. init must run first to register the
 * services and build the executor. Unknown names are logged and dropped with no reply from here.
 * An exception while reading the request switches to the "ErrorHttpService" entry, which then gets
 * null content.
 */
package com.brameto.server.httpservice;

import com.brameto.common.RequestHandler;
import com.brameto.common.common.httpserver.httpservice.DefaultHttpServiceContainer;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;
import com.brameto.server.httpservice.serivces.ComplementInfo;
import com.brameto.server.httpservice.serivces.ErrorHttpService;
import com.brameto.server.httpservice.serivces.SortMode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Dispatches HTTP requests to the registered services by the last URI segment.
 * 
 */
public class HttpServiceManager implements RequestHandler {

	/**
	 * Holder idiom: class initialization builds the single INSTANCE on the first getInstance call,
	 * even when threads race on that call.
	 */
	private static class HttpServiceManagerHolder {
		private static final HttpServiceManager INSTANCE = new HttpServiceManager();
	}
	protected static final Logger logger = Logger.getLogger(HttpServiceManager.class);
	public final static String WEBSOCKET_SERVICE_NAME = "ServiceName";
	public static HttpServiceManager getInstance() {
		return HttpServiceManagerHolder.INSTANCE;
	}

	/**
	 * Filled once by initHttpServiceContainer, then read concurrently from pool threads.
	 */
	private final DefaultHttpServiceContainer container = new DefaultHttpServiceContainer();

	private HttpServiceManager() {

	}

	@Override
	public void handleRequest(final Channel channel, final Object requestObj) {
		runAsyncWebSocketTask(new Runnable() {
			@Override
			public void run() {
				try {
					HttpService accessor = null;
					Object request = null;
					HttpRequest httpRequest = null;
					try {
						// The cast sits inside the inner try, so a non-HttpRequest object is
						// routed to the error service rather than thrown.
						httpRequest = (HttpRequest) requestObj;
						String uri = httpRequest.getUri();
						// "/api/sort_mode" gives "sort_mode", and a URI with no "/" is used whole
						// because -1 + 1 is 0; a query string stays attached, so "/sort_mode?a=1"
						// finds no service.
						String serviceName = uri.substring(uri.lastIndexOf("/") + 1);
						if (serviceName == null) {
							return;
						}
						accessor = container.getHttpService(serviceName);
						if (accessor == null) {
							LogUtil.LogDebug(logger, "[HttpServiceManager] uri not found :" + uri);
							// No response is written for an unknown service.
							return;
						}
						// Exceptions from reading the content or decoding it fall to the catch
						// below, which selects the error service.
						String jsonString = new String(httpRequest.getContent().array(), "UTF-8");
						request = (Object) jsonString;
					} catch (Exception ex) {
						// The lookup uses the key registered from ErrorHttpService.NAME; request
						// is still null on this path.
						accessor = container.getHttpService("ErrorHttpService");
					}
					if (accessor != null) {
						// The service runs on the pool thread and is responsible for writing any
						// HTTP response.
						accessor.handleRequest(channel, request, httpRequest);
					}
				} catch (Exception e) {
					LogUtil.LogDebug(logger, "Handle WebSocket Request Content is : " + e.getMessage());
					// Restores the interrupt flag so the pool thread's interruption is not lost.
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		});
	}

	/**
	 * Order matters only in that both steps must finish before the first handleRequest.
	 */
	public void init() {
		initHttpServiceContainer();
		initAsyncHttpTaskExcutor();
	}

	@Override
	public void onChannelConnected(final Channel channel) {
	}

	@Override
	public void onChannelDisconnected(final Channel channel) {
	}

	public void postInitProcess() {
		LogUtil.LogDebug(logger, "[HttpServiceManager.postInitProcess] initialize successfully!");

	}

	/**
	 * Not final, but read only when initAsyncHttpTaskExcutor builds the pool.
	 */
	private static int ASYNC_HTTP_EXECUTOR_POOL_SIZE = 4;
	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Http-Service-Task";
	private Executor asyncHttpServiceExecutor;
	/**
	 * Unbounded work queue given to the pool; tasks wait here while all threads are busy.
	 */
	private BlockingQueue<Runnable> asyncHttpServiceOperationQueue;

	private void initAsyncHttpTaskExcutor() {
		asyncHttpServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		asyncHttpServiceExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_HTTP_EXECUTOR_POOL_SIZE,
				new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncHttpServiceOperationQueue);
	}

	/**
	 * Keys are each service's NAME and are matched against the last URI segment, for example
	 * ".../complement_info" selects ComplementInfo.
	 */
	private void initHttpServiceContainer() {
		container.addHttpService(ErrorHttpService.NAME, new ErrorHttpService());
		container.addHttpService(ComplementInfo.NAME, new ComplementInfo());
		container.addHttpService(SortMode.NAME, new SortMode());
	}

	/**
	 * A null task is ignored; a failed submission, including one before init, is logged and the
	 * request gets no reply.
	 */
	private void runAsyncWebSocketTask(final Runnable task) {
		try {
			if (task != null) {
				asyncHttpServiceExecutor.execute(task);
			}
		} catch (Exception e) {
			LogUtil.LogError(logger, "[HttpServiceManager] run async task to access WebSocket request failed : " + e.getMessage());
		}
	}
}
