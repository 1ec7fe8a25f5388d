/*
 * Process-wide singleton that tracks open channels and writes byte-array responses to them.
 * Channels are stored in a concurrent map under the string form of their numeric id.
 * commitResponse copies the response into a new buffer, writes it, and can close the channel once
 * the write ends. Its finally block then, unless GlobalParam.LOG_MODE is 3, logs the sent bytes as
 * hex, but only when that hex starts with a prefix registered through addHeader.
 */
package com.brameto.common.PadFrameserver;

import com.brameto.server.GlobalParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.utils.StringUtil;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class PadFrameChannelManager 
implements ChannelManager
{
	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's
	 * class-initialisation rules make that creation happen only once.
	 */
	private static class FrameChannelManagerHolder {
		private static final PadFrameChannelManager INSTANCE = new PadFrameChannelManager();
	}

	protected static final Logger logger = Logger.getLogger(PadFrameChannelManager.class);



	public static PadFrameChannelManager getInstance() {
		return FrameChannelManagerHolder.INSTANCE;
	}


	/**
	 * Keyed by String.valueOf(channel.getId()); for example, id 42 is stored under "42".
	 */
	private final ConcurrentHashMap<String, Channel> channelList = new ConcurrentHashMap<String, Channel>();
	/**
	 * Hex prefixes that enable send logging; while the list is empty, nothing is logged.
	 */
	private final List<String> headerFilters = new LinkedList<String>();
	private PadFrameChannelManager(){}

	public void addChannel(Channel channel){
		if(null != channel)
			this.channelList.put(String.valueOf(channel.getId()), channel);
	}

	/**
	 * Add header string into headerFilters
	 * @param header
	 */
	public void addHeader(String header)
	{
		// Null, empty and already-present headers are ignored, so each prefix is held at most
		// once.
		if (header == null || header.equals("")) {
			return;
		}
		else if (this.headerFilters.contains(header))
		{
			return;
		}
		else {
			this.headerFilters.add(header);
		}
	}

	public void clearChannelList(){
		channelList.clear();
	}

	public ChannelFuture commitResponse(Channel channel, Object response, boolean close)
	{
		ChannelFuture writeFuture = null;
		byte[] msg = null;

		try
		{
			// Non-byte[] responses return null and write nothing, but the finally block below
			// still runs with msg still null.
			if (!(response instanceof byte[])) {
				return null;
			}
			msg = (byte[])(byte[])response;
			int limit = msg.length;		  
			// The bytes go into a fresh buffer that is rewound to position 0, so the wrapped
			// ChannelBuffer exposes exactly the bytes of msg; a 5-byte array gives 5 readable
			// bytes.
			ByteBuffer returnBuffer = ByteBuffer.allocate(limit);
			returnBuffer.put(msg, 0, limit);
			returnBuffer.rewind();
			ChannelBuffer duplicateBuffer = ChannelBuffers.wrappedBuffer(returnBuffer);							
			writeFuture = channel.write(duplicateBuffer);

			// The CLOSE listener closes the channel once the write future finishes, whether the
			// write succeeded or not.
			if (isNeedClose(response, close)) {
				writeFuture.addListener(ChannelFutureListener.CLOSE);
			}            
		} finally {
			if(GlobalParam.LOG_MODE != 3){			  			  
				try {	              
					SocketAddress address = channel.getRemoteAddress();
					recordFrameCommitBuffer(msg, address);            	  
				} catch (Exception ex) {
					// Logging failures are caught here so they never replace the write future that
					// is returned.
					LogUtil.LogError(logger, "[PadFrameChannelManager.commitResponse] Message sent [" + channel.getRemoteAddress() + "] -- error: " + ex.toString());
				}
			}
		}
		return writeFuture;
	}

	public boolean containsChannel(String key){
		return this.channelList.containsKey(key);
	}

	public Channel getChannel(String key){    
		// Only this lookup lowercases the key, and the other map methods use it as given; numeric
		// id strings are unchanged by this.
		String rid=key.toLowerCase();   
		return (Channel)this.channelList.get(rid);
	}

	public int getChannelCount(){
		return this.channelList.size();
	}

	public Channel[] getChannelList(){
		// Returns a snapshot array, so later adds or removes do not change it.
		return (Channel[])this.channelList.values().toArray(new Channel[0]);		
	}

	/**
	 * Public hook that currently returns the caller's flag unchanged, so a subclass can decide
	 * closing from the response itself.
	 */
	public boolean isNeedClose(Object response, boolean close) {
		return close;
	}

	public Channel removeChannel(String key) {
		return (Channel)this.channelList.remove(key);
	}

	private void recordFrameCommitBuffer(byte[] msg, SocketAddress address)
	{
		String content = StringUtil.byteToHexString(msg);
		String logInfo;

		Boolean checkHeader = false;
		// The first matching prefix is enough to log the message, so the loop stops there.
		for (String header : headerFilters) {
			if (content.startsWith(header)) {
				checkHeader = true;
				break;
			}
		}

		if (checkHeader) {
			logInfo = "[PadFrameChannelManager.commitResponse] Sent to [" + address + "] -- " + content;
			LogUtil.LogDebug(logger, logInfo);
		}
	}

}
