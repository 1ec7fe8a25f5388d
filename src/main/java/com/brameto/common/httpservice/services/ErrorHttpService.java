/*
 * Answers a request with a JSON body built from a map that holds a fixed error marker and the
 * given content as the message, rendered through renderJson.
 */
package com.brameto.common.httpservice.services;

import com.brameto.common.common.httpserver.httpservice.BaseHttpService;

import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * <ul>
 * <li>error request accessor.
 * </ul>
 * 
 *
 */
public class ErrorHttpService extends BaseHttpService {

    /** Service Name. */
    public static final String NAME = "ErrorRequestAccessor";

    /** {@inheritDoc} */
    @Override
    public void handleRequest(Channel channel, Object content, HttpRequest request) {
        Map<String, Object> responseParam = new HashMap<String, Object>();

        responseParam.put("errorHttpService", "error");
        // Content goes into the map unchanged, whatever its type.
        responseParam.put("message", content);

        renderJson(channel, responseParam, request);
    }
}
