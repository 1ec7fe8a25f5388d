/*
 * Mutable holder pairing a route number string with an extra info string; both stay null until
 * their setters run.
 */
package com.brameto.server.components.data;

public class RouteNumInfo {
	private String routeNum;
	private String appendInfo;

	public String getAppendInfo() {
		return appendInfo;
	}

	public String getRouteNum() {
		return routeNum;
	}

	public void setAppendInfo(String appendInfo) {
		this.appendInfo = appendInfo;
	}

	public void setRouteNum(String routeNum) {
		this.routeNum = routeNum;
	}
}
