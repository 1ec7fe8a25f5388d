/*
 * Provides a lazily created singleton decoder registered under the name QueryTrashSlot, reached
 * through getInstance.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;

import org.jboss.netty.channel.Channel;

public class QueryTrashSlotDecoder implements Decoder {

	/**
	 * The holder defers creating the instance until getInstance first loads this nested class.
	 */
	private static class QueryTrashSlotDecoderHolder {
		private static final QueryTrashSlotDecoder INSTANCE = new QueryTrashSlotDecoder();
	}

	public final static String NAME = "QueryTrashSlot";

	public static QueryTrashSlotDecoder getInstance() {
		return QueryTrashSlotDecoderHolder.INSTANCE;
	}

	private QueryTrashSlotDecoder() {
	}

	@Override
	public void doDecode(final Channel connection, Object message) {
		
	}

	@Override
	public String getName() {
		return NAME;
	}

}
