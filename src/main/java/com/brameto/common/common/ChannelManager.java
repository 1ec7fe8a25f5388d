/*
 * Declares a registry of Netty 3 channels addressed by a string id, with counting, listing and
 * clearing. It also declares two methods that take a response object and a needClose flag, one of
 * which commits a reply on a channel.
 */
package com.brameto.common.common;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

public interface ChannelManager {

	public abstract boolean containsChannel(String id);

	public abstract Channel getChannel(String id);

	public abstract Channel removeChannel(String id);

	public abstract void addChannel(Channel channel);

	public abstract void clearChannelList();

	public abstract int getChannelCount();

	public abstract Channel[] getChannelList();

	public abstract boolean isNeedClose(Object response, boolean needClose);

	public abstract ChannelFuture commitResponse(Channel channel,
			Object response, boolean needClose);
}
