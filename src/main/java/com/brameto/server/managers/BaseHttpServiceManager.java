/*
 * Registers the generic TableHttpService under its NAME first, then lets the subclass add its own
 * HTTP services in initHttpServices.
 */
package com.brameto.server.managers;

import com.brameto.common.httpservice.CommonHttpServiceManager;
import com.brameto.server.wcsclient.services.sys.http.TableHttpService;

public abstract class BaseHttpServiceManager extends CommonHttpServiceManager {
	@Override
	public void initBaseHttpServices() {
		addHttpService(TableHttpService.NAME, new TableHttpService());
		initHttpServices();
	}

	public abstract void initHttpServices();
}
