/*
 * Runs commands and HTTP requests through one shared instance that is created only when first
 * needed. getInstance returns the singleton, and init builds a pooled HTTP client with fixed
 * timeouts. The doHttpServiceBy methods send requests through that client, so init must run once
 * before any request. executeCmd does not use the client: it runs a command and turns failure or
 * an exception into a false result plus a queued log entry.
 */
package com.brameto.common.command;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.log4j.Logger;

public class WebCommandExecutor implements ICommandExecutor {
	/**
	 * The holder class is loaded, and the instance created, only on the first getInstance call;
	 * JVM class initialization makes that creation happen once.
	 */
	private static class CmdExecutorHolder {
		private static WebCommandExecutor INSTANCE = new WebCommandExecutor();
	}

	private static final Logger logger = Logger.getLogger(WebCommandExecutor.class);
	private static final int REQUEST_CONNECT_TIMEOUT = 10000;
	private static final int REQUEST_READ_SOCKET_TIME = 10000;

	public static WebCommandExecutor getInstance() {
		return CmdExecutorHolder.INSTANCE;
	}

	private final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
	/**
	 * Null until init runs.
	 */
	private CloseableHttpClient httpClient;
	private RequestConfig requestConfig;

	private WebCommandExecutor() {
	}

	public CloseableHttpResponse doHttpServiceByGet(HttpGet getRequest) throws ClientProtocolException, IOException {
		// The caller receives an open response and must close it so its connection returns to the
		// pool.
		CloseableHttpResponse response = httpClient.execute(getRequest);
		return response;
	}

	public CloseableHttpResponse doHttpServiceByPost(HttpPost postRequest) throws ClientProtocolException, IOException {
		CloseableHttpResponse response = httpClient.execute(postRequest);
		return response;
	}

	@Override
	public Boolean executeCmd(ICommand command) {
		Boolean ret = false;
		if (command == null) {
			return ret;
		}
		String name = command.getName();
		try {
			// If run returns a null Boolean, the unboxing in the test below throws, and the catch
			// turns that into false.
			ret = command.run(null);
			if (!ret) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger), "Command Executed Failed : " + name, 3));
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					name + " request sort info from web interface error: " + e.getMessage(), 2));
			ret = false;
		}
		return ret;
	}

	public void init() {
		initHttpClient();
	}

	private void initHttpClient() {
		// The pool holds at most 600 open connections overall and 200 to any single route;
		// connecting and waiting on socket data each time out after 10000 ms.
		connectionManager.setMaxTotal(600);
		connectionManager.setDefaultMaxPerRoute(200);
		requestConfig = RequestConfig.custom().setConnectTimeout(REQUEST_CONNECT_TIMEOUT)
				.setSocketTimeout(REQUEST_READ_SOCKET_TIME).build();
		httpClient = HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(requestConfig)
				.build();
	}

}
