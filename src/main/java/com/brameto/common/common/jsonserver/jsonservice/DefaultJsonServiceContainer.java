package com.brameto.common.common.jsonserver.jsonservice;

import com.brameto.common.log.LogUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class DefaultJsonServiceContainer implements JsonServiceContainer {
	private static final Logger logger = Logger.getLogger(DefaultJsonServiceContainer.class);
	private final HashMap<String, JsonService> container = new HashMap<String, JsonService>();

	@Override
	public void addJsonService(String serviceName, JsonService jsonService) {
		// As in DefaultHttpServiceContainer, a duplicate name stops the start-up.
		if (container.containsKey(serviceName)) {
			LogUtil.LogError(logger, "Init DefaultJsonServiceContainer Error, The " + serviceName + " is already exit");
			System.exit(0);
			return;
		}
		container.put(serviceName, jsonService);
	}

	@Override
	public JsonService getJsonService(String serviceName) {
		return container.get(serviceName);
	}

	@Override
	public JsonService removeJsonService(String serviceName) {
		return container.remove(serviceName);
	}
}
