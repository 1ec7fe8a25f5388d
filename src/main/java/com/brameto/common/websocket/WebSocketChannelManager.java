/*
 * Shared registry of open Netty channels plus a helper that writes String responses as WebSocket
 * text frames. Channels are stored in a ConcurrentHashMap under the decimal string of their id, so
 * lookups by key can run from any thread. commitResponse can close the channel once its write
 * completes.
 */
package com.brameto.common.websocket;

import com.brameto.server.GlobalParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.log.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;

public class WebSocketChannelManager implements ChannelManager {
	private static class WebSocketChannelManagerHolder {
		private static final WebSocketChannelManager INSTANCE = new WebSocketChannelManager();
	}

	protected static final Logger logger = Logger.getLogger(WebSocketChannelManager.class);

	public static WebSocketChannelManager getInstance() {
		return WebSocketChannelManagerHolder.INSTANCE;
	}

	/**
	 * Keyed by String.valueOf(channel.getId()); the value is the channel itself.
	 */
	private final ConcurrentHashMap<String, Channel> channelList = new ConcurrentHashMap<String, Channel>();

	private WebSocketChannelManager() {
	}

	public void addChannel(Channel channel) {
		if (channel != null) {
			// Null channels are ignored; adding a channel whose id is already present replaces the
			// earlier entry.
			channelList.put(String.valueOf(channel.getId()), channel);
		}
	}

	public void clearChannelList() {
		channelList.clear();
	}

	public ChannelFuture commitResponse(Channel channel, Object response, boolean close) {
		try {
			// Nothing is written for null or non-String responses, and the caller gets null.
			if (response == null || !(response instanceof String)) {
				return null;
			}

			String content = (String) response;
			TextWebSocketFrame frameContent = new TextWebSocketFrame(content);
			ChannelFuture writeFuture = channel.write(frameContent);

			// The listener closes the channel only after the write completes.
			if (isNeedClose(response, close))
				writeFuture.addListener(ChannelFutureListener.CLOSE);
			return writeFuture;
		} finally {
			// The finally block runs on every path, including the early return, so dropped
			// responses are logged too unless LOG_MODE is 3.
			if (GlobalParam.LOG_MODE != 3) {
				LogUtil.LogDebug(logger, "[WebSocketChannelManager.commitResponse] Message sent [" + channel.getRemoteAddress() + "] -- " + response);
			}
		}
	}

	public boolean containsChannel(String key) {
		return channelList.containsKey(key);
	}

	public Channel getChannel(String key) {
		// The key is lower-cased here but not in containsChannel or removeChannel; for keys made
		// of decimal digits from addChannel this changes nothing.
		return channelList.get(key.toLowerCase());
	}

	public int getChannelCount() {
		return channelList.size();
	}

	public Channel[] getChannelList() {
		// Returns a snapshot array; channels added or removed afterwards are not reflected.
		return channelList.values().toArray(new Channel[0]);
	}

	public boolean isNeedClose(Object response, boolean close) {
		// The result depends only on the close flag; response is not examined.
		return close;
	}

	public Channel removeChannel(String key) {
		return channelList.remove(key);
	}
}
