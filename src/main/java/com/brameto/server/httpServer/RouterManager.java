/*
 * Keeps a list of routes built from a method, a path template and a handler. Each request goes to
 * the first route, in registration order, whose method and compiled path pattern both match.
 * Template segments in braces become capture groups, and their values reach the handler inside a
 * RequestWrapper together with the exchange and body. Lookup failures and handler exceptions are
 * returned as AjaxResult error objects rather than thrown, so the caller gets a value to
 * serialize.
 */
package com.brameto.server.httpServer;

import com.brameto.server.httpServer.domain.AjaxResult;
import com.brameto.server.httpServer.domain.RequestWrapper;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * RouterManager
 *
 * 功能：
 * 1. 支持 CRUD 接口普通路径注册
 * 2. 支持动态变量 {id} 自动提取
 * 3. 保持方法单参数 Lambda 注册方式
 *
 */
public class RouterManager {
    protected static final Logger logger = Logger.getLogger(RouterManager.class);

    private RouterManager() {}

    private static class Holder {
        private static final RouterManager INSTANCE = new RouterManager();
    }

    public static RouterManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 路由表
     */
    private final List<Route> routes = new ArrayList<>();

    /**
     * 注册路由
     */
    public void register(String method, String path, Function<RequestWrapper, Object> handler) {
        // Methods are stored upper-case and handle upper-cases the request method too, so matching
        // ignores case; registering the same method and path twice keeps both, but only the first
        // can be reached.
        routes.add(new Route(method.toUpperCase(), path, handler));
    }

    public void get(String path, Function<RequestWrapper, Object> handler) {
        register("GET", path, handler);
    }

    public void post(String path, Function<RequestWrapper, Object> handler) {
        register("POST", path, handler);
    }

    public void put(String path, Function<RequestWrapper, Object> handler) {
        register("PUT", path, handler);
    }

    public void delete(String path, Function<RequestWrapper, Object> handler) {
        register("DELETE", path, handler);
    }

    /**
     * 处理请求
     */
    public Object handle(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath();

        try {
            for (Route route : routes) {
                if (!route.method.equals(method)) continue;

                Map<String, String> params = route.match(path);
                // A route with the right path but another method is skipped, so such a request
                // ends in the 404 result, not a method-not-allowed one.
                if (params != null) { // 匹配成功
                    // A missing body, as for GET, is passed on as an empty string.
                    RequestWrapper request = new RequestWrapper(exchange, body != null ? body : "", params);
                    return route.handler.apply(request);
                }
            }
            return AjaxResult.error(404, "接口不存在: " + path);
        } catch (Exception e) {
            logger.error(e);
            // An exception from a handler becomes a 500 result object returned to the adapter,
            // which still answers with HTTP status 200.
            return AjaxResult.error(500, "服务器内部错误: " + e.getMessage());
        }
    }

    /**
     * 内部 Route 类
     */
    static class Route {
        String method;
        String path;
        Function<RequestWrapper, Object> handler;
        Pattern pattern;
        List<String> paramNames;

        Route(String method, String path, Function<RequestWrapper, Object> handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
            parsePath(path);
        }

        private void parsePath(String path) {
            paramNames = new ArrayList<>();
            // The template is split on '/', each {name} segment becomes a group matching one
            // non-empty segment, and every other segment is quoted literally, then all are
            // rejoined; for '/alarm/{id}' the parts '', 'alarm', '{id}' give
            // ^\Q\E/\Qalarm\E/([^/]+)$, which matches '/alarm/42' with id = 42.
            String regex = Arrays.stream(path.split("/"))
                    .map(part -> {
                        if (part.startsWith("{") && part.endsWith("}")) {
                            paramNames.add(part.substring(1, part.length() - 1));
                            return "([^/]+)";
                        } else {
                            return Pattern.quote(part);
                        }
                    })
                    .reduce((a, b) -> a + "/" + b)
                    .orElse("");
            // Anchoring makes the whole request path take part in the match, so '/ping/' or
            // '/ping/x' do not reach the '/ping' route.
            pattern = Pattern.compile("^" + regex + "$");
        }

        Map<String, String> match(String requestPath) {
            Matcher matcher = pattern.matcher(requestPath);
            // null means no match, which handle uses to move on to the next route; a route without
            // placeholders returns an empty map.
            if (!matcher.matches()) return null;

            Map<String, String> params = new HashMap<>();
            // Only placeholders create groups, since quoted literals add none, so group i + 1
            // belongs to the i-th placeholder name; a repeated name keeps the later value.
            for (int i = 0; i < paramNames.size(); i++) {
                params.put(paramNames.get(i), matcher.group(i + 1));
            }
            return params;
        }
    }
}
