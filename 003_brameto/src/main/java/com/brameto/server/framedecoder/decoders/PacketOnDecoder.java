/*
 * Handles a package-loaded report. The frame is parsed for car id, platform id, mode, serial
 * number and a length-prefixed PLC id, and the platform instance is looked up. In scanned mode
 * everything goes to that platform's handler, and the frame is then echoed back with a rewritten
 * two-byte header. Frames for unknown platforms are dropped silently, and any parsing or handling
 * exception is logged with level argument 2.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketOnDecoder implements Decoder {

	private static class PacketOnDecoderHolder {
		private static final PacketOnDecoder INSTANCE = new PacketOnDecoder();
	}

	protected final static Logger logger = Logger.getLogger(PacketOnDecoder.class);

	/**
	 * Frame layout: car id as a big-endian unsigned short at offset 3, platform id byte at 5, mode
	 * byte at 6, serial number byte at 7, PLC id length at 8 and PLC id text from 9.
	 */
	private static final int SERIANUMBER__POSITION = 7;
	
	private static final int PLC_ID_LEN_POSITION = 8;
	private static final int PLC_ID_POSITION = 9;

	private static final int CAR_ID_POSITION = 3;
	private static final int PACKET_ON_MODE_SCANNED = 3;
	
	//plat ID and plat Mode , start position 
	private static final int PLAT_ID_POSITION = 5;
	private static final int PLAT_MODE_POSITION = 6;

	public final static String NAME = "PacketOn";

	public static PacketOnDecoder getDecoderInstance() {
		return PacketOnDecoderHolder.INSTANCE;
	}

	private PacketOnDecoder() {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		try {
			byte[] content = (byte[]) message;
			int carIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, content);
			String carId = String.valueOf(carIdValue);
			// Single bytes are read signed, so a platform byte of 0x90 becomes -112 and its lookup
			// key is "-112".
			int platIdBinary = content[PLAT_ID_POSITION];
			int phySicalPlatID = platIdBinary ;
			String  platId = String.valueOf(platIdBinary) ;
			int modeBinary = content[PLAT_MODE_POSITION];
			String mode = String.valueOf(modeBinary);
			int serialNumber = content[SERIANUMBER__POSITION];
			String seriaPackCode = String.valueOf(serialNumber);
			int plcIdLen = content[PLC_ID_LEN_POSITION];
			// With a length byte of 4, the PLC id is bytes 9 to 12 decoded as UTF-8. A length
			// reaching past the frame end throws, and the exception is logged.
			String plcIdInfo = new String(content, PLC_ID_POSITION, plcIdLen, "UTF-8");
			//get plat instance 
			PlatInstance platInstance = null;
			if (null == (platInstance = PlatInstanceManager.getInstance().getPlatById(platId))) {
				//cannot find platinstance;
				return ;
			}
			// Only mode 3 reaches the platform handler and the echo. The last two arguments are an
			// empty string and the platform id passed again as the physical id.
			if (modeBinary == PACKET_ON_MODE_SCANNED) {
				platInstance.handlePacketOnCommand(platId, seriaPackCode, carId, plcIdInfo, mode, "", String.valueOf(phySicalPlatID));
				this.sendPacketEchoToPlc(connection, content);
			}else {
				this.sendErrorPlatModeToPLC();
			}
			

		} catch (Exception ex) {
			LoggerExecutor.getInstance()
					.execute(new LogTask(new Log4jLogger(logger),
							"PacketOn Decoder Error : exception info : " + ex.getMessage(), 2));
		}

	}

	/**
	 * The reply reuses the received array: bytes 0 and 1 are overwritten with 0x02 and 0x01, and
	 * the rest of the frame goes out unchanged. Null arrays and arrays shorter than two bytes are
	 * not sent.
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
