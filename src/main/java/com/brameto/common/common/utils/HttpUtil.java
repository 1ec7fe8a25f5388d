package com.brameto.common.common.utils;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * Writes HTTP responses for the HTTP services; the connection is closed unless the request asks to
 * keep it alive.
 */
public class HttpUtil {
	private static final HttpUtil instance = new HttpUtil();

	public static HttpUtil Instance() {
		return instance;
	}

	public void writeJsonResponse(Channel channel, Map<String, Object> responseParam, HttpRequest request) {
		writeJsonResponse(channel, new GsonBuilder().serializeNulls().create().toJson(responseParam), request);
	}

	public void writeJsonResponse(Channel channel, String response, HttpRequest request) {
		write(channel, response, "application/json; charset=UTF-8", HttpResponseStatus.OK, request);
	}

	/**
	 * Sends the template file with each ${key} replaced by the map's value; 404 if there is none.
	 */
	public void writeHttpResponse(Channel channel, Object template, HttpRequest request, Map<String, Object> maps) {
		File file = new File(String.valueOf(template));
		try {
			String page = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			if (maps != null) {
				for (Map.Entry<String, Object> entry : maps.entrySet()) {
					page = page.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
				}
			}
			write(channel, page, "text/html; charset=UTF-8", HttpResponseStatus.OK, request);
		} catch (Exception e) {
			write(channel, "", "text/html; charset=UTF-8", HttpResponseStatus.NOT_FOUND, request);
		}
	}

	private void write(Channel channel, String content, String type, HttpResponseStatus status, HttpRequest request) {
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		response.headers().set(HttpHeaders.Names.CONTENT_TYPE, type);
		response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, bytes.length);
		response.setContent(ChannelBuffers.wrappedBuffer(bytes));
		ChannelFuture future = channel.write(response);
		if (request == null || !HttpHeaders.isKeepAlive(request)) {
			future.addListener(ChannelFutureListener.CLOSE);
		}
	}
}
