/*
 * Mutable pair of a Netty channel and a long keep-alive time; the constructor stores both as
 * given, and the setters can replace either later.
 */
package com.brameto.server.components.data;

import org.jboss.netty.channel.Channel;

public class KeepAliveInfo {
	private Channel channel;
	private long keepAliveTime;
	public KeepAliveInfo(Channel channel, long keepAliveTime) {
		super();
		this.channel = channel;
		this.keepAliveTime = keepAliveTime;
	}
	public Channel getChannel() {
		return channel;
	}
	public long getKeepAliveTime() {
		return keepAliveTime;
	}
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	public void setKeepAliveTime(long keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}
	
}
