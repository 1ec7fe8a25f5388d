/*
 * Serves as the fallback that HttpServiceManager routes invalid or unregistered requests to;
 * handleRequest does nothing, so no response is written.
 */
package com.brameto.server.httpservice;

import com.brameto.common.common.httpserver.httpservice.HttpService;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * 
 * Class used for handle invalid requests.
 */
public class ErrorHttpService implements HttpService {
    public static final String NAME = "ErrorRequestAccessor";

    @Override
    public void handleRequest(Channel channel, Object jsonData, HttpRequest request) {
    }

}
