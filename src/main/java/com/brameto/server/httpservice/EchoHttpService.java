/*
 * Answers echo requests with a fixed JSON body instead of the request content. The body carries
 * the caller's channel id, and any cookies on the request are sent back as Set-Cookie on a 200
 * response. The data passed in by HttpServiceManager is ignored. The finished response goes out
 * through HttpChannelManager.
 */
package com.brameto.server.httpservice;

import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.common.httpserver.httpservice.HttpService;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.Cookie;
import org.jboss.netty.handler.codec.http.CookieDecoder;
import org.jboss.netty.handler.codec.http.CookieEncoder;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.json.JSONObject;

/**
 * 
 * Class used for Echo test.
 */
public class EchoHttpService implements HttpService {
    public static final String NAME = "EchoRequest";

    @Override
    public void handleRequest(Channel channel, Object jsonData, HttpRequest request) {
        writeResponse(channel, jsonData, request);
    }

    private void writeResponse(Channel channel, Object jsonData, HttpRequest request) {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        response.setStatus(HttpResponseStatus.OK);
        // Cookies parsed from the request's Cookie header are re-encoded in server mode, and each
        // parsed cookie is added to the Set-Cookie value. A missing header or an empty set adds
        // nothing.
        String cookieString = request.headers().get(HttpHeaders.Names.COOKIE);
        if (cookieString != null) {
            CookieDecoder cookieDecoder = new CookieDecoder();
            Set<Cookie> cookies = cookieDecoder.decode(cookieString);
            if (!cookies.isEmpty()) {
                // Reset the cookies if necessary.
                CookieEncoder cookieEncoder = new CookieEncoder(true);
                for (Cookie cookie : cookies) {
                    cookieEncoder.addCookie(cookie);
                }
                response.headers().add(HttpHeaders.Names.SET_COOKIE, cookieEncoder.encode());
            }
        }
        response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, "UTF-8");
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/json");
        String channelId = String.valueOf(channel.getId());
        // The body is built from a HashMap, so the JSON key order is not fixed. A channel with id
        // 42 gives a ChannelId of "42".
        HashMap<String, String> dummyContentMap = new HashMap<>();
        dummyContentMap.put("Name", "EchoService");
        dummyContentMap.put("Content", "EchoContent");
        dummyContentMap.put("ChannelId", channelId);
        JSONObject dummyContentObj = new JSONObject(dummyContentMap);
        String dummyContentStr = dummyContentObj.toString();
        ByteBuffer rawContent = ByteBuffer.wrap(dummyContentStr.getBytes());
        rawContent.rewind();
        ChannelBuffer channelBuffer = ChannelBuffers.wrappedBuffer(rawContent);
        // Content-Length is the byte count of the encoded string, taken from the buffer limit: a
        // 60-byte body gives 60.
        response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, rawContent.limit());
        response.setContent(channelBuffer);
        HttpChannelManager.getInstance().commitResponse(channel, response, false);
    }

}
