/*
 * Owns the single JDK HttpServer for the HTTP API: init registers the routes with RouterManager
 * and then starts the server, whose only context, the root path, hands every request to
 * HttpHandlerAdapter.
 */
package com.brameto.server.httpServer;

import com.brameto.server.httpServer.adapter.HttpHandlerAdapter;
import com.brameto.server.httpServer.controller.ApiController;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public class HttpServerManager {
    protected static final Logger logger = Logger.getLogger(HttpServerManager.class);

    private HttpServer server;

    private HttpServerManager() {}

    private static class Holder {
        private static final HttpServerManager INSTANCE = new HttpServerManager();
    }

    public static HttpServerManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 启动 HTTP Server
     */
    public void start(int port) throws Exception {
        // Repeat calls return here, so the server is created and bound once.
        if (server != null) {
            return;
        }

        if (port <= 0) {
            port = 8080;
        }

        // A backlog of 0 lets the system choose the queue length; a null executor makes the server
        // run handlers on its own dispatch thread.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandlerAdapter());
        server.setExecutor(null);
        server.start();

        logger.info("[HttpServerManager] HTTP server started on port " + port);
        System.out.println("[HttpServerManager] HTTP server started on port " + port);
    }

    public void init(int port) {
        // Routes are registered before start so the first request already finds them; a bind
        // failure is logged, not rethrown.
        try {
            ApiController.registerRoutes();
            HttpServerManager.getInstance().start(port);
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
