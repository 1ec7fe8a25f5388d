/*
 * A startup template that stores the subclass's getCurrentVersion in GlobalParam.CURRENT_VERSION
 * before the subclass creates its servers.
 */
package com.brameto.server;

import com.brameto.common.CommonManager;

public abstract class BaseServerManager extends CommonManager{
	@Override
	public void initBaseServers() {
		initVersion();
		initServers();
	}
	private void initVersion(){
		GlobalParam.CURRENT_VERSION = getCurrentVersion();
	}
	public abstract void initServers();
	public abstract String getCurrentVersion();
}
