/*
 * Handles a package-move frame. The platform id byte at offset 3 selects a platform instance, and
 * the serial number byte at offset 4 is passed to that platform's sendMovePackageToClient. Unknown
 * platforms are ignored. Any exception, including a frame too short for either offset, is logged
 * with level argument 2.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketMoveDecoder implements Decoder {

	private static class PacketOnDecoderHolder {
		private static final PacketMoveDecoder INSTANCE = new PacketMoveDecoder();
	}

	protected final static Logger logger = Logger.getLogger(PacketMoveDecoder.class);

	private static final int PLAT_ID_POSITION = 3;
	private static final int SERIA_ID_POSITION = 4;

	public final static String NAME = "PacketMove";

	public static PacketMoveDecoder getDecoderInstance() {
		return PacketOnDecoderHolder.INSTANCE;
	}

	private PacketMoveDecoder() {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		try {
			byte[] content = (byte[]) message;
			// Read as a signed byte, so raw values above 127 produce negative ids and negative
			// lookup keys.
			int platIdBinary = content[PLAT_ID_POSITION];
			String platId = String.valueOf(platIdBinary);
			// get plat instance
			PlatInstance platInstance = null;
			if (null == (platInstance = PlatInstanceManager.getInstance().getPlatById(platId))) {
				// cannot find platinstance;
				return;
			}
			// The serial number is read only after the platform is found, so a frame for an
			// unknown platform never needs a byte at offset 4.
			int serialNum = content[SERIA_ID_POSITION];
			platInstance.sendMovePackageToClient(platId, serialNum);

		} catch (Exception ex) {
			LoggerExecutor.getInstance()
					.execute(new LogTask(new Log4jLogger(logger),
							"PacketMoveDecoder Decoder Error : exception info : " + ex.getMessage(), 2));
		}

	}

	/**
	 * Overwrites bytes 0 and 1 of the given array with 0x02 and 0x01 and commits the rest of the
	 * array unchanged on the channel; null or shorter arrays are skipped.
	 */
	private void sendPacketEchoToPlc(Channel connection, byte[] content) {
		if (null == content || content.length < 2) {
			return;
		}
		content[0] = 0x02;
		content[1] = 0x01;
		FrameChannelManager.getInstance().commitResponse(connection, content, false);
	}

	private void sendErrorPlatModeToPLC() {

	}

}
