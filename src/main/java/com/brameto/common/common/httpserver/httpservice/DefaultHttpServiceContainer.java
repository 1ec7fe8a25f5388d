/*
 * Keeps HTTP services in a plain HashMap keyed by service name and supports adding, looking up and
 * removing them. Registering a name a second time logs an error and ends the process with status
 * 0.
 */
package com.brameto.common.common.httpserver.httpservice;

import com.brameto.common.log.LogUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class DefaultHttpServiceContainer implements HttpServiceContainer {
	
	private static final Logger logger = Logger
			.getLogger(DefaultHttpServiceContainer.class);

	private final HashMap<String, HttpService> container = new HashMap<String, HttpService>();

	@Override
	public void addHttpService(String serviceName, HttpService webService) {
		if (container.containsKey(serviceName)) {
			LogUtil.LogError(logger,
					"Init DefaultHttpServiceContainer Error, The " + serviceName + "is already exit");
			System.exit(0);
			return;
		}
		container.put(serviceName, webService);
	}

	@Override
	public HttpService getHttpService(String serviceName) {
		return container.get(serviceName);
	}

	@Override
	public HttpService removeHttpService(String serviceName) {
		return container.remove(serviceName);
	}
}
