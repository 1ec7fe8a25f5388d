/*
 * Process-wide registry of open channels, keyed by the decimal form of each channel's id, plus a
 * helper that writes a byte-array response and can close the channel afterwards. The holder class
 * creates the singleton the first time getInstance runs. Because the map is a ConcurrentHashMap,
 * event threads can add, look up and remove channels at the same time. getChannelList returns an
 * array copied at the moment of the call.
 */
package com.brameto.common.common.jsonserver;

import com.brameto.common.CommonParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.log.LogUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class JsonChannelManager implements ChannelManager {

	/**
	 * The JVM initialises this nested class only on first access, so INSTANCE is built once,
	 * lazily, without explicit locking.
	 */
	private static class JsonChannelManagerHolder {  
        private static final JsonChannelManager INSTANCE = new JsonChannelManager();  
    }
	
	protected static final Logger logger = Logger
			.getLogger(JsonChannelManager.class);
	
    public static JsonChannelManager getInstance() {  
        return JsonChannelManagerHolder.INSTANCE;  
    }
    
	private final ConcurrentHashMap<String, Channel> channelList = new ConcurrentHashMap<String, Channel>();

	private JsonChannelManager() {
	}
	

	@Override
	public void addChannel(org.jboss.netty.channel.Channel channel) {
		if (channel != null) {
			// A channel whose id is already present replaces the earlier entry.
			this.channelList.put(String.valueOf(channel.getId()),
					channel);
		}
	}

	@Override
	public void clearChannelList() {
		this.channelList.clear();
	}

	@Override
	public ChannelFuture commitResponse(Channel channel, Object response,
			boolean close) {
		ChannelFuture writeFuture = null;
		try {
			// Any response that is not a byte[] is not written, and null is returned, so callers
			// cannot count on getting a future.
			if (!(response instanceof byte[])) {
				return null;
			}
			byte[] msg = (byte[]) response;
			 int limit = msg.length;
			 // Copies the bytes into a new heap buffer; rewind resets the position to 0 so the
			 // wrapped ChannelBuffer covers all limit bytes.
			 ByteBuffer returnBuffer = ByteBuffer.allocate(limit);
			 returnBuffer.put(msg,0,limit);
			 returnBuffer.rewind();
			 ChannelBuffer duplicateBuffer = ChannelBuffers.wrappedBuffer(returnBuffer);
			writeFuture = channel.write(duplicateBuffer);
			if (isNeedClose(response, close)) {
				// CLOSE closes the channel only after the write completes, so the response is sent
				// before the connection ends.
				writeFuture.addListener(ChannelFutureListener.CLOSE);
			}
		} catch (Exception ex) {
			if (CommonParam.LOG_MODE != 3) {
				LogUtil.LogError(logger,
						"[JsonChannelManager.commitResponse] Message sent ["
								+ channel.getRemoteAddress() + "] error -- "
								+ ex.getMessage());
			}
			writeFuture = null;
		}
		return writeFuture;
	}

	@Override
	public boolean containsChannel(String key) {
		return this.channelList.containsKey(key);
	}

	@Override
	public Channel getChannel(String key) {
		return this.channelList.get(key.toLowerCase());
	}

	@Override
	public int getChannelCount() {
		return this.channelList.size();
	}

	@Override
	public Channel[] getChannelList() {
		return this.channelList.values()
				.toArray(new Channel[] {});
	}

	@Override
	public boolean isNeedClose(Object response, boolean close) {
		return close;
	}

	@Override
	public Channel removeChannel(String key) {
		Channel tmpChannel = null;
		tmpChannel = this.channelList.remove(key);
		return tmpChannel;
	}

}
