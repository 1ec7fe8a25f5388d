/*
 * Answers a sorter-parameter request by building a fixed-layout reply and committing it to the
 * same channel. The reply holds the shared reply header, one command byte, the sorter's turn
 * number and one serial-number byte. The incoming frame content is never read. Each reply advances
 * the serial number kept by ServerManager by one.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.server.ServerManager;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.components.SorterCommonParams;

import org.jboss.netty.channel.Channel;

public class SorterParamDecoder implements Decoder {
	private static class SorterParamDecoderHolder {
		private static SorterParamDecoder INSTANCE = new SorterParamDecoder();
	}

	public static SorterParamDecoder getSorterParamDecoder() {
		return SorterParamDecoderHolder.INSTANCE;
	}

	public static final String NAME = "SorterParam";

	private static final int MAX_LOOP_CIRCLE_BUFFER_SIZE = 1;
	private static final int SORTER_PARAMS_COMMAND_BUFFER_SIZE = 1;

	private SorterParamDecoder() {
	}

	@Override
	public void doDecode(Channel channel, Object content) {
		int pos = 0;
		// The command, turn number and serial number take one byte each, so a header of n bytes
		// gives an n+3 byte reply.
		int totalLength = CommonDefines.REPLY_HEADER.length + SORTER_PARAMS_COMMAND_BUFFER_SIZE + MAX_LOOP_CIRCLE_BUFFER_SIZE + 1;
		byte[] replyBuffer = new byte[totalLength];
		byte[] temp = CommonDefines.REPLY_HEADER;
		System.arraycopy(temp, 0, replyBuffer, pos, temp.length);
		pos += temp.length;
		byte[] command = {11};
		System.arraycopy(command, 0, replyBuffer, pos, command.length);
		pos += command.length;
		byte[] maxLoopCircle = {(byte) SorterCommonParams.getInstance().getTurnNumber()};
		System.arraycopy(maxLoopCircle, 0, replyBuffer, pos, maxLoopCircle.length);
		pos += maxLoopCircle.length;
		int sn = ServerManager.getInstance().getSerialNumber();
		// Only the low eight bits reach the wire: serial number 300 is sent as 44, and the turn
		// number is cut the same way.
		byte[] snBuffer = {(byte) sn};
		System.arraycopy(snBuffer, 0, replyBuffer, pos, snBuffer.length);
		pos += snBuffer.length;
		sn++;
		ServerManager.getInstance().setSerialNumber(sn);
		FrameChannelManager.getInstance().commitResponse(channel, replyBuffer, false);

	}

	@Override
	public String getName() {
		return NAME;
	}

}
