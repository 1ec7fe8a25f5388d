/*
 * Routes HTTP requests to handlers registered under a key. init fills the service container and
 * then builds a four-thread pool. handleRequest only queues a task on that pool, and the task
 * picks a handler from the request URI and passes it the request body or, for GET, the query
 * string. A path with no registered handler, or a lookup that throws, falls back to the handler
 * registered as ErrorRequestAccessor. init must run before the first request, since the executor
 * field stays null until then.
 */
package com.brameto.server.httpservice;

import com.brameto.common.RequestHandler;
import com.brameto.common.httpserver.httpservice.DefaultHttpServiceContainer;
import com.brameto.common.httpserver.httpservice.HttpService;
import com.brameto.common.httpserver.httpservice.HttpServiceContainer;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.thread.CommonExecutorFactory;
import com.brameto.common.thread.CounterThreadFactory;
import com.brameto.server.httpservice.best.BestFullOutRepackService;
import com.brameto.server.httpservice.best.BestSlotBindHttpService;
import com.brameto.server.httpservice.best.simulate.BestArrialHttpService;
import com.brameto.server.httpservice.best.simulate.BestBillcodeWeightHttpService;
import com.brameto.server.httpservice.best.simulate.BestDepartureHttpService;
import com.brameto.server.httpservice.best.simulate.BestSortResultHttpService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.util.CharsetUtil;

public class HttpServiceManager implements RequestHandler {

	private static class WebServiceManagerHolder {
		private static final HttpServiceManager INSTANCE = new HttpServiceManager();
	}

	protected final static Logger logger = Logger
			.getLogger(HttpServiceManager.class);

	/**
	 * Passed as the size of the fixed pool built in initAsyncHttpTaskExcutor.
	 */
	private static int ASYNC_HTTP_EXECUTOR_POOL_SIZE = 4;

	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Http-Service-Task";
	private Executor asyncWebServiceExecutor;
	private BlockingQueue<Runnable> asyncWebServiceOperationQueue;

	public static HttpServiceManager getInstance() {
		return WebServiceManagerHolder.INSTANCE;
	}

	/**
	 * Maps a lookup key (a URI path, or one of the internal names EchoRequest and
	 * ErrorRequestAccessor) to its handler, and is filled once by initHttpServiceContainer.
	 */
	private final HttpServiceContainer container = new DefaultHttpServiceContainer();

	private HttpServiceManager() {

	}

	@Override
	public void handleRequest(final Channel channel, Object requestObj) {
		final HttpRequest request = (HttpRequest) requestObj;
		// The request is handled on a pool thread, so handleRequest returns as soon as the task is
		// queued.
		this.runAsyncHttpTask(new Runnable() {
			@Override
			public void run() {
				// Handle The Request
				try {
					ChannelBuffer contentBuffer = request.getContent();
					HttpService accessor = null;
					String contentStr = "No Content";
					String methodName = request.getMethod().getName();
					// Firstly read the request content and if it is not
					// available, return error and correspondent process
					// actions
					if (!methodName.equalsIgnoreCase("GET") && !contentBuffer.readable()) {
						accessor = container.getHttpService("ErrorRequestAccessor");
						accessor.handleRequest(channel, null, request);
						return;
					}
					if (!methodName.equalsIgnoreCase("GET"))
					{
						contentStr = contentBuffer
								.toString(CharsetUtil.UTF_8);
						// output the content str
						LoggerExecutor.getInstance().execute(
								new LogTask(new Log4jLogger(
										HttpServiceManager.logger),
										"The Request Content is : " + contentStr,
										3));
					}
					// check the name
					try {
						String name = request.getUri();
						// For GET the query string becomes the content, so
						// /api/wcs/bill-weight?code=1 is looked up as /api/wcs/bill-weight and the
						// handler receives code=1. For other methods the full URI, query included,
						// is the key and the body is the content.
						if(methodName.equals("GET"))
						{
							String[] uriName = name.split("\\?");
							if (uriName != null && uriName.length > 0) 
							{
								name = uriName[0];
								if (uriName.length > 1) {
									contentStr = uriName[1];
								}								
							} 
						}
						
						accessor = container.getHttpService(name);
						if (accessor == null)
							accessor = container
									.getHttpService("ErrorRequestAccessor");
					} catch (Exception ex) {
						// A lookup that throws is treated like an unknown path.
						accessor = container
								.getHttpService("ErrorRequestAccessor");
					}
					if (accessor != null)
						accessor.handleRequest(channel, contentStr, request);
				} catch (Exception expt) {
					LoggerExecutor.getInstance().execute(
							new LogTask(new Log4jLogger(HttpServiceManager.logger),
									"Handle Http Request Content is : "
											+ expt.getMessage(),
									3));
					// Restores the interrupt flag so the pool thread can still see it after the
					// exception is swallowed here.
					if (expt instanceof InterruptedException)
						Thread.currentThread().interrupt();
				}

			}
		});
	}

	@Override
	public void onChannelConnected(Channel channel) {

	}

	@Override
	public void onChannelDisconnected(Channel channel) {

	}

	/**
	 * Both steps must finish before requests arrive: the container supplies the handlers and the
	 * executor runs them.
	 */
	public void init() {
		this.initHttpServiceContainer();
		this.initAsyncHttpTaskExcutor();
	}

	public void postInitProcess() {
        LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(logger),
						"HttpServiceManager initialize successfully",
						3));
	}

	/**
	 * The queue is created here without a capacity bound and handed to the pool factory, and this
	 * field keeps a reference to it.
	 */
	private void initAsyncHttpTaskExcutor() {
		this.asyncWebServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		this.asyncWebServiceExecutor = CommonExecutorFactory
				.newFixedThreadPool(
						ASYNC_HTTP_EXECUTOR_POOL_SIZE,
						new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME),
						this.asyncWebServiceOperationQueue);
	}

	// Add the httpServcies
	private void initHttpServiceContainer() {

		// Path keys must equal the request path exactly, including the leading slash.
		// ErrorRequestAccessor is the fallback name that handleRequest uses.
		this.container.addHttpService("EchoRequest",
				new EchoHttpService());
		this.container.addHttpService("ErrorRequestAccessor",
				new ErrorHttpService());
		//Best
		this.container.addHttpService("/Pack/PortBinding",
				new BestSlotBindHttpService());
		this.container.addHttpService("/Pack/FalloutRepacking",
				new BestFullOutRepackService());
		this.container.addHttpService("/api/box/data/commonData",
				new BestArrialHttpService());
		this.container.addHttpService("/api/wcs/sorting/departures",
				new BestDepartureHttpService());
		this.container.addHttpService("/api/wcs/sorting/results",
				new BestSortResultHttpService());
		this.container.addHttpService("/api/wcs/bill-weight",
				new BestBillcodeWeightHttpService());
	}

	/**
	 * A null task is ignored; if the executor is missing or rejects the task, the failure is
	 * logged and the request reaches no handler.
	 */
	private void runAsyncHttpTask(Runnable task) {
		try {
			if (task != null)
				this.asyncWebServiceExecutor.execute(task);
		} catch (Exception e) {
			LoggerExecutor.getInstance()
			.execute(
					new LogTask(new Log4jLogger(HttpServiceManager.logger),
							"run async task to access http request failed : " +e.getMessage(),
							2));
		}
	}
}
