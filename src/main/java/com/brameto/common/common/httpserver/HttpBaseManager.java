package com.brameto.common.common.httpserver;

import com.brameto.common.common.RequestHandler;
import com.brameto.common.common.httpserver.httpservice.DefaultHttpServiceContainer;
import com.brameto.common.common.httpserver.httpservice.HttpService;
import com.brameto.common.common.httpserver.httpservice.HttpServiceContainer;
import com.brameto.common.common.httpserver.httpservice.IHttpRequest;
import com.brameto.common.log.LogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * HTTP version of JsonBaseManager: the first path segment picks the service, the second an
 * {@link IHttpRequest} method of the same HTTP method; the JSON body becomes the request map.
 */
public abstract class HttpBaseManager implements RequestHandler {
	public static final String ERROR_SERVICE_NAME = "ErrorRequestAccessor";

	protected static final Logger logger = Logger.getLogger(HttpBaseManager.class);

	private final HttpServiceContainer container = new DefaultHttpServiceContainer();

	@Override
	public void handleRequest(Channel channel, Object message) {
		HttpRequest request = (HttpRequest) message;
		// Starts as an empty map, so a blank body still gives the error paths a map to add to.
		Map<String, Object> requestParam = new HashMap<String, Object>();
		// Looked up before the try so the catch block can use it. It is null when no service is
		// registered under ERROR_SERVICE_NAME.
		HttpService accessor = container.getHttpService(ERROR_SERVICE_NAME);
		try {
			String body = request.getContent().toString(StandardCharsets.UTF_8);
			if (!body.trim().isEmpty()) {
				// Gson reads JSON numbers in an untyped map as Double, so an integer field arrives
				// as, for example, 3.0.
				requestParam = new Gson().fromJson(body, new TypeToken<Map<String, Object>>() {
				}.getType());
			}
			// getPath drops the query string, and the regex trims outer slashes. For example,
			// "/svc/run/?a=1" becomes "svc/run" and splits to ["svc", "run"].
			String path = new QueryStringDecoder(request.getUri()).getPath().replaceAll("^(/+)|(/+)$", "");
			String[] urls = path.split("/");
			HttpService service = container.getHttpService(urls[0]);
			if (service == null) {
				requestParam.put("errorMessage", "未找到请求路由处理器");
				accessor.handleRequest(channel, requestParam, request);
				return;
			}
			// A method matches only when its Url equals the second segment and its Method equals
			// the HTTP method, ignoring case.
			for (Method method : service.getClass().getDeclaredMethods()) {
				IHttpRequest re = method.getAnnotation(IHttpRequest.class);
				if (re != null && urls.length > 1 && urls[1].equals(re.Url())
						&& re.Method().equalsIgnoreCase(request.getMethod().getName())) {
					// Annotated methods must accept (Channel, Map, HttpRequest); any other
					// signature makes invoke throw into the catch.
					method.invoke(service, channel, requestParam, request);
					return;
				}
			}
			// Used when there is no second segment or no annotated method matches it.
			service.handleRequest(channel, requestParam, request);
		} catch (Exception ex) {
			requestParam.put("errorMessage", "请求异常：" + ex.getMessage());
			accessor.handleRequest(channel, requestParam, request);
			LogUtil.LogError(logger, "[HttpBaseManager.handleRequest] Catch an exception [" + channel.getRemoteAddress()
					+ "] -- " + ex);
		}
	}

	public void init() {
		initHttpServiceContainer();
	}

	public abstract void initHttpServiceContainer();

	public void postInitProcess() {
		LogUtil.LogDebug(logger, "[HttpBaseManager.postInitProcess] Initialize successfully");
	}

	public void addHttpService(String serviceName, HttpService httpService) {
		container.addHttpService(serviceName, httpService);
	}
}
