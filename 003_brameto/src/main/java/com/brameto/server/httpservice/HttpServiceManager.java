/*
 * Routes HTTP requests to services held in an HttpServiceContainer and runs each request on a
 * small fixed thread pool rather than the calling channel thread. init must run before any request
 * arrives, because it registers the echo, error and version services and creates the executor that
 * handleRequest submits to. Each task picks a service from the request URI and a content string
 * from the body or query. It falls back to the error service when the body is missing, the URI is
 * unregistered or the lookup throws.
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
import com.brameto.server.httpservice.Luolai.StoVersionService;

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

	protected static final Logger logger = Logger.getLogger(HttpServiceManager.class);

	public static HttpServiceManager getInstance() {
		return WebServiceManagerHolder.INSTANCE;
	}

	// the container used to contain the entire service instance.
	private final HttpServiceContainer container;

	private HttpServiceManager() {
		container = new DefaultHttpServiceContainer();
	}

	@Override
	public void handleRequest(final Channel channel, Object rawData) {
		final HttpRequest request = (HttpRequest) rawData;
		runAsyncHttpTask(new Runnable() {

			@Override
			public void run() {
				try {
					ChannelBuffer contentBuffer = request.getContent();
					HttpService accessor = null;
					String contentStr = "No Content";
					String methodName = request.getMethod().getName();
					// GET Request will be handled spearately
					if (!methodName.equalsIgnoreCase("GET") && !contentBuffer.readable()) {
						accessor = container.getHttpService(ErrorHttpService.NAME);
						accessor.handleRequest(channel, null, request);
						return;
					}
					if (!methodName.equalsIgnoreCase("GET")) {
						// Parse Request Json.
						contentStr = contentBuffer.toString(CharsetUtil.UTF_8);
						LoggerExecutor.getInstance().execute(
								new LogTask(new Log4jLogger(logger), "The Request Content is : " + contentStr, 3));
					}
					try {
						String name = request.getUri();
						// For GET the key is the path before the first '?', and the content is the
						// text between the first and second '?': "/v2/version_info?a=1" gives key
						// "/v2/version_info" and content "a=1", and with no query the content
						// stays "No Content". Other methods look up the whole URI, query included.
						if (methodName.equals("GET")) {
							String uriName[] = name.split("\\?");
							if (uriName != null && uriName.length > 0) {
								name = uriName[0];
								if (uriName.length > 1) {
									contentStr = uriName[1];
								}
							}
						}
						accessor = container.getHttpService(name);
						if (accessor == null) {
							// If the request contains a service that does not
							// register in our manager,
							// the error request will be handled.
							accessor = container.getHttpService(ErrorHttpService.NAME);
						}
					} catch (Exception ex) {
						// Errors may occur indicating invalid request
						accessor = container.getHttpService(ErrorHttpService.NAME);
					}
					if (accessor != null) {
						accessor.handleRequest(channel, contentStr, request);
					}
				} catch (Exception expt) {
					LoggerExecutor.getInstance().execute(
							new LogTask(new Log4jLogger(logger), "Handle Http Request Content is : " + expt.getMessage(),
									3));
					// Restores the interrupt flag so the pool thread still sees the interruption
					// after the exception is logged.
					if (expt instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		});
	}

	/**
	 * No per-connection state is kept, so connect and disconnect events need no work.
	 */
	@Override
	public void onChannelConnected(Channel channel) {
	}

	@Override
	public void onChannelDisconnected(Channel channel) {
	}

	/**
	 * Must run once before handleRequest; without it the executor is null and runAsyncHttpTask
	 * only logs the failed submission.
	 */
	public void init() {
		initHttpServiceContainer();
		initAsyncHttpTaskExcutor();
	}

	public void postInitProcess() {

		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(logger), "HttpServiceManager initialize successfully",
						3));

	}

	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Http-Service-Task";
	private BlockingQueue<Runnable> asyncWebServiceOperationQueue;
	private Executor asyncWebServiceExecutor;
	private static int ASYNC_HTTP_EXECUTOR_POOL_SIZE = 4;

	/**
	 * Four worker threads, named through CounterThreadFactory, are fed from a LinkedBlockingQueue
	 * created without a capacity bound.
	 */
	private void initAsyncHttpTaskExcutor() {
		asyncWebServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		asyncWebServiceExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_HTTP_EXECUTOR_POOL_SIZE,
				new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncWebServiceOperationQueue);

	}

	/**
	 * Keys are the names handleRequest looks up, so a GET to /v2/version_info reaches
	 * StoVersionService. The error entry has to exist because each fallback path fetches it.
	 */
	private void initHttpServiceContainer() {

		// add EchoService, used for testing
		container.addHttpService(EchoHttpService.NAME, new EchoHttpService());
		// add ErrorRequestAccessor used for handle invalid request
		container.addHttpService(ErrorHttpService.NAME, new ErrorHttpService());

		// add StoVersionService
		container.addHttpService("/v2/version_info", new StoVersionService());
	}

	/**
	 * A submission error, such as a call before init, is logged instead of thrown, so that request
	 * gets no response.
	 */
	private void runAsyncHttpTask(Runnable task) {
		try {
			if (task != null) {
				asyncWebServiceExecutor.execute(task);
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "run async task to access http request failed : "
							+ e.getMessage(), 2));

		}
	}
}
