/*
 * Serves every request the HTTP server receives. It reads the body for POST and PUT and lets
 * RouterManager pick and run a handler. The returned object is serialized to JSON with fastjson2
 * and written with JSON and CORS headers. OPTIONS requests get the same headers with status 204
 * and no body, which answers browser preflight checks. An exception along the way is logged and
 * answered with a 500 reply, and each reply that is sent is written to the access log with the
 * time taken.
 */
package com.brameto.server.httpServer.adapter;

import com.alibaba.fastjson2.JSON;
import com.brameto.server.httpServer.RouterManager;
import com.brameto.server.httpServer.domain.AjaxResult;
import com.brameto.server.httpServer.util.JsonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import org.apache.log4j.Logger;

public class HttpHandlerAdapter implements HttpHandler {
    protected static final Logger logger = Logger.getLogger(HttpHandlerAdapter.class);

    @Override
    public void handle(HttpExchange exchange) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();

        String body = null;
        // Taken before the body is read, so reading counts toward the logged duration.
        long start = System.currentTimeMillis();

        try {
            // 读取 body（POST / PUT）
            if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
                body = readRequestBody(exchange);
            }

            // OPTIONS requests are routed too; unless an OPTIONS route is registered this yields
            // the 404 result, which is only logged below.
            Object result = RouterManager.getInstance().handle(exchange, body);

            String response = JSON.toJSONString(result);
            byte[] bytes = response.getBytes(StandardCharsets.UTF_8);

            // Headers must be added before sendResponseHeaders, which sends them.
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");

            // CORS
            exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            exchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE,OPTIONS");
            exchange.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");

            if ("OPTIONS".equalsIgnoreCase(method)) {
                // A length of -1 tells the JDK server that no body follows, so nothing is written
                // to the response stream.
                exchange.sendResponseHeaders(204, -1);
                logAccess(exchange, null, response, start);
                return;
            }
            // The UTF-8 byte length, not the character count, is announced, so bodies with
            // multi-byte characters are framed correctly.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
            logAccess(exchange, body, response, start);
        } catch (Exception e) {
            logger.error(e);
            // If headers were already sent before the failure, the 500 reply cannot go out and the
            // resulting IOException is only logged in handleException.
            handleException(exchange, e, body, start);
        }
    }

    private String readRequestBody(HttpExchange exchange) throws IOException {
        try (InputStream is = exchange.getRequestBody();
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            // Reads 1024-byte chunks until end of stream and decodes the whole body as UTF-8 at
            // once, so a multi-byte character split between chunks stays intact.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * 异常处理
     */
    private void handleException(HttpExchange exchange, Exception e, String body, long start) {
        try {
            String errorJson = JSON.toJSONString(
                    AjaxResult.error(500, "服务器异常: " + e.getMessage())
            );
            byte[] bytes = errorJson.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
            logAccess(exchange, body, errorJson, start);
        } catch (IOException ioException) {
            logger.error(ioException);
        }
    }

    /**
     * 访问日志（带JSON压缩）
     */
    private void logAccess(HttpExchange exchange,
                           String requestBody,
                           String responseBody,
                           long startTime) {

        long duration = System.currentTimeMillis() - startTime;

        // JSON压缩
        String compactRequest = JsonUtils.compactJson(requestBody);
        String compactResponse = JsonUtils.compactJson(responseBody);

        // 构造日志内容
        StringBuilder sb = new StringBuilder();
        // One line per request with time, method, path, compacted bodies and duration in
        // milliseconds; where compactJson returns null, {} is logged in its place.
        sb.append("[HttpHandlerAdapter] ")
                .append("[").append(LocalDateTime.now()).append("] ")
                .append(exchange.getRequestMethod())
                .append(" ")
                .append(exchange.getRequestURI().getPath())
                .append(" | ")
                .append("Request: ")
                .append(compactRequest != null ? compactRequest : "{}")
                .append(" | ")
                .append("Response: ")
                .append(compactResponse != null ? compactResponse : "{}")
                .append(" | ")
                .append("Duration: ")
                .append(duration)
                .append("ms");

        String logLine = sb.toString();

        logger.info(logLine);
    }
}
