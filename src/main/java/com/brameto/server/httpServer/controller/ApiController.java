/*
 * Binds each HTTP route to a HandleController method through RouterManager; HttpServerManager.init
 * calls registerRoutes before starting the server.
 */
package com.brameto.server.httpServer.controller;

import com.brameto.server.httpServer.RouterManager;

public class ApiController {

    /**
     * 所有接口路由注册
     */
    public static void registerRoutes() {
        RouterManager rm = RouterManager.getInstance();
        rm.get ("/ping",              HandleController::ping);
        rm.post("/alarm/create",      HandleController::createAlarm);
    }
}
