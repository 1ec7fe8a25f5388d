/*
 * Registry contract that maps service names to HttpService instances for adding, lookup and
 * removal.
 */
package com.brameto.common.common.httpserver.httpservice;

public interface HttpServiceContainer {
	
	public void addHttpService(String serviceName, HttpService webService);
	
	public HttpService getHttpService(String serviceName);
	
	public HttpService removeHttpService(String serviceName);
}
