package com.brameto.server.components.data;

import org.jboss.netty.channel.Channel;

/**
 * A video-coding client of a platform and the time of its last heartbeat.
 */
public class VideoClient {
	private Channel channel;
	/**
	 * Reads 0 until the first setLastHearBeat call.
	 */
	private long lastHearBeat;
	/**
	 * Held as a String here, while StaticInfo keeps its platID as an int.
	 */
	private String platID;

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public long getLastHearBeat() {
		return lastHearBeat;
	}

	public void setLastHearBeat(long lastHearBeat) {
		this.lastHearBeat = lastHearBeat;
	}

	public String getPlatID() {
		return platID;
	}

	public void setPlatID(String platID) {
		this.platID = platID;
	}
}
