/*
 * Takes raw request bytes and handles each one on a pool from
 * CommonExecutorFactory.newFixedThreadPool sized 4. On that pool the bytes are parsed as a UTF-8
 * JSON object and its ServiceName path is trimmed and split. The first segment picks a JsonService
 * from the container, and the second picks an @IJsonRequest method on it with a matching Url;
 * otherwise the service's own handleRequest runs. Each failure inside the task adds an
 * errorMessage and passes the object to the service registered as "Error". Subclasses fill the
 * container in initJsonServiceContainer, and init must run before the first request because it
 * also creates the executor.
 */
package com.brameto.common.common.jsonserver;

import com.brameto.common.common.RequestHandler;
import com.brameto.common.common.jsonserver.jsonservice.DefaultJsonServiceContainer;
import com.brameto.common.common.jsonserver.jsonservice.IJsonRequest;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.common.jsonserver.jsonservice.JsonServiceContainer;
import com.brameto.common.common.log.LogManager;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonBaseManager implements RequestHandler {

	public static final String JSON_SERVICE_NAME = "ServiceName";

	protected static final Logger logger = Logger
			.getLogger(JsonBaseManager.class);

	private static int ASYNC_HTTP_EXECUTOR_POOL_SIZE = 4;

	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Json-Service-Task";

	/**
	 * A service named "Error" must be registered here, because the failure paths in the task look
	 * it up and call it directly.
	 */
	private final JsonServiceContainer container = new DefaultJsonServiceContainer();

	private Executor asyncJsonServiceExecutor;

	private BlockingQueue<Runnable> asyncJsonServiceOperationQueue;

	public JsonBaseManager() {
	}

	@Override
	public void handleRequest(Channel channel, Object requestObj) {
		// This cast runs on the calling thread, before the task is queued, so a message that is
		// not a byte[] throws ClassCastException there and never reaches the error service.
		final byte[] request = (byte[]) requestObj;
		runAsyncJsonTask(new Runnable() {
			@Override
			public void run() {
				JsonService accessor = null;
				JSONObject requestJSONObject = null;
				try {	
					requestJSONObject = parseServiceJsonData(request);
					if(requestJSONObject == null)
					{
						requestJSONObject = new JSONObject();
						requestJSONObject.put("errorMessage", "请求内容无效");
						accessor = container.getJsonService("Error");
						accessor.handleRequest(channel, requestJSONObject);
						return;
					}
					String serviceName = requestJSONObject.getString(JSON_SERVICE_NAME);
					if(serviceName == null)
					{
						requestJSONObject.put("errorMessage", "请求路由为空");
						accessor = container.getJsonService("Error");
						accessor.handleRequest(channel, requestJSONObject);
						return;
					}
					// Example: "/user/login/" becomes "user/login" and splits to ["user",
					// "login"]. Without a leading slash nothing is trimmed, but split still drops
					// trailing empty strings.
					if (serviceName.startsWith("/")) {
						serviceName = serviceName.replaceAll("^(/+)|(/+)$", "");
					}
					String[] urls = serviceName.split("/");
					accessor = container.getJsonService(urls[0]);
					if(accessor == null)
					{	
						
						requestJSONObject.put("errorMessage", "未找到请求路由处理器");
						accessor = container.getJsonService("Error");
						accessor.handleRequest(channel, requestJSONObject);
						return;						
					}
					Class clz = accessor.getClass();
					// getDeclaredMethods lists only methods declared on the service's own class,
					// so annotated methods inherited from a superclass are never matched.
					Method[] methods = clz.getDeclaredMethods();
					if (methods == null || methods.length < 1) {
						accessor.handleRequest(channel, requestJSONObject);
						return;
					}
					// Dispatch to the annotated method whose Url matches the second path segment
					for (Method method : methods) {
						if (method.isAnnotationPresent(IJsonRequest.class)) {
							IJsonRequest re = method
									.getAnnotation(IJsonRequest.class);
							String url = re.Url();
							// A one-segment path such as "user" never matches here and falls
							// through to the service's handleRequest below.
							if (urls.length > 1 && urls[1].equals(url)) {
								// The target method must take (Channel, JSONObject) in that order;
								// any other signature makes invoke throw, and the catch below
								// routes that to the error service.
								method.invoke(accessor, channel, requestJSONObject);
								return;
							}
						}
					}
					accessor.handleRequest(channel, requestJSONObject);
				}catch (Exception ex) {
					if(requestJSONObject == null)
					{
						requestJSONObject = new JSONObject();
					}
					requestJSONObject.put("errorMessage", "请求异常：" + ex.getMessage());
					accessor = container.getJsonService("Error");
					accessor.handleRequest(channel, requestJSONObject);
					LogManager
							.LogError(
									logger,
									"[JonServiceManager.handleRequest] Catch an exception  ["
											+ channel.getRemoteAddress()   + "] -- " + ex.getMessage());
					// Restores the interrupt status so the pool thread can still observe it.
					if (ex instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		});
	}

	/**
	 * If handleRequest is called before init, the executor is still null; runAsyncJsonTask then
	 * logs the NullPointerException and the request gets no handling.
	 */
	public void init() {
		initJsonServiceContainer();
		initAsyncJsonTaskExcutor();
	}

	public abstract void initJsonServiceContainer();

	public void postInitProcess() {
		LogManager
				.LogDebug(logger,
						"[CommonJsonServiceManager.postInitProcess] Initialize successfully");
	}

	public void addJsonService(String serviceName, JsonService webService) {
		this.container.addJsonService(serviceName, webService);
	}

	private void initAsyncJsonTaskExcutor() {
		this.asyncJsonServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
		this.asyncJsonServiceExecutor = CommonExecutorFactory
				.newFixedThreadPool(ASYNC_HTTP_EXECUTOR_POOL_SIZE,
						new CounterThreadFactory(
								ASYNC_OPERATION_EXECUTOR_NAME),
						asyncJsonServiceOperationQueue);
	}

	private JSONObject parseServiceJsonData(byte[] request)  {
		JSONObject requestJSONObject = null;
		try {
			// Only the first JSON value is read. A top-level array or scalar fails the cast, and
			// empty or malformed input makes the tokener throw; both give a null return.
			String jsonString = new String(request, "UTF-8");
			JSONTokener jsonTokener = new JSONTokener(jsonString);
			requestJSONObject = (JSONObject) jsonTokener
					.nextValue();
		} catch (Exception ex) {
			LogManager
			.LogError(
					logger,
					"[CommonJsonServiceManager.parseServiceJsonData] Parse Json services name exception -- " + ex.getMessage());
			requestJSONObject = null;
		}
		return requestJSONObject;
	}

	private void runAsyncJsonTask(Runnable task) {
		try {
			if (task != null) {
				asyncJsonServiceExecutor.execute(task);
			}
		} catch (Exception e) {
			LogManager
					.LogError(
							logger,
							"[CommonJsonServiceManager.runAsyncJsonTask] Run async task to access json services request failed : "
									+ e.getMessage());
		}
	}

}
