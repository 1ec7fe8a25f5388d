/*
 * Tracks the HTTP server's open Netty channels in a concurrent map keyed by the string form of
 * each channel id, and writes HTTP responses back to a channel. One instance exists, reached
 * through getInstance. commitResponse writes only HttpResponse objects and can close the channel
 * after the write completes. Unless GlobalParam.LOG_MODE is 3, it logs every call.
 */
package com.brameto.common.httpserver;

import com.brameto.server.GlobalParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpResponse;

public class HttpChannelManager implements ChannelManager {
	private static class HttpChannelManagerHolder {
		private static final HttpChannelManager INSTANCE = new HttpChannelManager();
	}

	protected static final Logger logger = Logger
			.getLogger(HttpChannelManager.class);

	public static HttpChannelManager getInstance() {
		return HttpChannelManagerHolder.INSTANCE;
	};

	/**
	 * Concurrent so channels can be added, removed and read from several threads without extra
	 * locking; keys come from String.valueOf(channel.getId()), so id 42 is stored under "42".
	 */
	private final ConcurrentHashMap<String, Channel> channelList = new ConcurrentHashMap<String, Channel>();

	private HttpChannelManager() {

	}

	@Override
	public void addChannel(Channel channel) {
		// A null channel is ignored; a channel whose id is already present replaces the earlier
		// entry.
		if (null != channel) {
			this.channelList.put(String.valueOf(channel.getId()), channel);
		}
	}

	@Override
	public void clearChannelList() {
		this.channelList.clear();
	}

	@Override
	public ChannelFuture commitResponse(Channel channel, Object response,
			boolean close) {
		try {
			// Anything that is not an HttpResponse is not written and null is returned, though the
			// finally block still logs it.
			if (!(response instanceof HttpResponse)) {
				return null;
			}

			ChannelFuture writeFuture = channel.write(response);
			if (isNeedClose(response, close)) {
				// The CLOSE listener closes the channel only after the write future completes, so
				// the response is sent before the connection drops.
				writeFuture.addListener(ChannelFutureListener.CLOSE);
			}

			return writeFuture;
		} finally {
			// In finally, so it runs on the early null return as well as after a write.
			if(GlobalParam.LOG_MODE != 3){
				LoggerExecutor.getInstance().execute(
						new LogTask(
								new Log4jLogger(HttpChannelManager.logger),
								"Message sent [" + channel.getRemoteAddress()
										+ "] -- " + response,
								3));	
			}					
		}
	}

	@Override
	public boolean containsChannel(String key) {
		return this.channelList.containsKey(key);
	}

	@Override
	public Channel getChannel(String key) {
		// The key is lowercased before lookup; keys built from numeric ids contain no letters, so
		// lowercasing leaves them unchanged.
		return this.channelList.get(key.toLowerCase());
	}

	@Override
	public int getChannelCount() {
		return this.channelList.size();
	}

	@Override
	public Channel[] getChannelList() {
		// Returns a snapshot array of the current values; later map changes do not affect it.
		return this.channelList.values().toArray(new Channel[0]);
	}

	@Override
	public boolean isNeedClose(Object response, boolean close) {
		// Closing depends only on the caller's flag; the response itself is not examined.
		return close;
	}

	@Override
	public Channel removeChannel(String key) {
		return this.channelList.remove(key);
	}

}
