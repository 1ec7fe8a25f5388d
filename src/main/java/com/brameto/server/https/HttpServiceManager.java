/*
 * Lazily created singleton that registers the HTTP services this server exposes.
 */
package com.brameto.server.https;

import com.brameto.server.managers.BaseHttpServiceManager;

public class HttpServiceManager extends BaseHttpServiceManager {

    private static class HttpServerManageHolder {
        private static final HttpServiceManager INSTANCE = new HttpServiceManager();
    }

    public static HttpServiceManager getInstance() {
        return HttpServerManageHolder.INSTANCE;
    }

    private HttpServiceManager() {

    }

    @Override
    public void initHttpServices() {
        // The key matches RequestSlotService.NAME, so get_slot is reached under this service name.
        addHttpService("request", new RequestSlotService());
    }
}
