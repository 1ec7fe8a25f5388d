/*
 * Singleton wrapper around one pooled Apache HttpClient for outbound GET and POST calls. The
 * instance is built lazily by the holder class, but the client only exists after init, so calling
 * doHttpServiceByGet or doHttpServiceByPost before init fails with a NullPointerException.
 */
package com.brameto.server.common;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 第三方web访问管理 仅支持 post 和 get
 */
public class WebRequestManager {

    private static final int REQUEST_CONNECT_TIMEOUT = 5000;
    private static final int REQUEST_READ_SOCKET_TIME = 5000;

    private static class WebRequestManagerHolder {
        private static WebRequestManager INSTANCE = new WebRequestManager();
    }

    public static WebRequestManager getInstance() {
        return WebRequestManagerHolder.INSTANCE;
    }

    /**
     * Shared by every request; init sets its limits before the client is built on it.
     */
    private final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
    private CloseableHttpClient httpClient;
    private RequestConfig requestConfig;

    private WebRequestManager() {
    }

    /**
     * The caller owns the returned response and must close it so its pooled connection is
     * released.
     */
    public CloseableHttpResponse doHttpServiceByGet(HttpGet getRequest) throws ClientProtocolException, IOException {
        return httpClient.execute(getRequest);
    }

    public CloseableHttpResponse doHttpServiceByPost(HttpPost postRequest) throws ClientProtocolException, IOException {
        return httpClient.execute(postRequest);
    }

    public void init() {
        initHttpClient();
    }

    /**
     * Calling this again builds a new client on the same connection manager and replaces the old
     * one.
     */
    private void initHttpClient() {
        // 最大连接数
        connectionManager.setMaxTotal(600);
        // 路由最大连接数
        connectionManager.setDefaultMaxPerRoute(200);

        // Both timeouts are in milliseconds: 5 seconds to connect and 5 seconds of socket
        // inactivity while reading.
        requestConfig = RequestConfig.custom()
                .setConnectTimeout(REQUEST_CONNECT_TIMEOUT)
                .setSocketTimeout(REQUEST_READ_SOCKET_TIME)
                .build();

        httpClient = HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .build();
    }

}
