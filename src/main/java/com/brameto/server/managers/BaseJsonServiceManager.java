/*
 * Registers TableJsonService under the key "table" first, then lets the subclass register its own
 * JSON services in initJsonServices.
 */
package com.brameto.server.managers;

import com.brameto.common.jsonservice.CommonJsonServiceManager;
import com.brameto.server.wcsclient.services.sys.json.TableJsonService;

public abstract class BaseJsonServiceManager extends CommonJsonServiceManager{
	@Override
	public void initBaseJsonServices() {
		addJsonService("table", new TableJsonService());
		initJsonServices();
	}
	public abstract void initJsonServices();
}
