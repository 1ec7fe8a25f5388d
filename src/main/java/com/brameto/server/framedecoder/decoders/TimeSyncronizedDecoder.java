/*
 * Supplies a decoder named "TImeSync" whose doDecode does nothing, so frames routed to it are
 * accepted and ignored.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class TimeSyncronizedDecoder implements Decoder {
	public static final String NAME = "TImeSync";

	protected static final Logger logger = Logger.getLogger(TimeSyncronizedDecoder.class);

	@Override
	public void doDecode(Channel channel, Object content) {
	}

	@Override
	public String getName() {
		return NAME;
	}

}
