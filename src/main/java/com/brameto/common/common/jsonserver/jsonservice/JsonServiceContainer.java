package com.brameto.common.common.jsonserver.jsonservice;

/**
 * Maps service names to JsonService instances; get returns null for unknown names.
 */
public interface JsonServiceContainer {
	public void addJsonService(String serviceName, JsonService jsonService);

	public JsonService getJsonService(String serviceName);

	public JsonService removeJsonService(String serviceName);
}
