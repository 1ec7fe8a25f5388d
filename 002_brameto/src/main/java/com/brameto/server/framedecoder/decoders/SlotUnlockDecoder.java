/*
 * Handles a SlotUnlock frame. It reads the slot id from bytes 3 and 4, finds the SlotInfo, lets
 * SortControllerManager process the unlock, and then echoes the received bytes unchanged to the
 * PLC. An unknown slot means no controller call and no echo.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotUnlockDecoder implements Decoder {
	protected static final Logger logger = Logger
			.getLogger(SlotUnlockDecoder.class);

	private static final int SLOT_ID_POSITION = 3;

	private static class UnlockSlotDecoderHolder {
		private static final SlotUnlockDecoder INSTANCE = new SlotUnlockDecoder();
	}

	public static SlotUnlockDecoder getInstance() {
		return UnlockSlotDecoderHolder.INSTANCE;
	}

	private SlotUnlockDecoder() {
	}

	@Override
	public void doDecode(Channel channel, Object message) {
		try {
			byte[] content = (byte[]) (byte[]) message;
			int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION,
					content);

			String slotKey = String.valueOf(slotIdValue);
			// The key format matches SlotPackDecoder: the decimal string of the unsigned id, such
			// as "300".
			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);

            // An unknown slot returns without logging, so the PLC receives no echo for it.
            if (slotInfo == null) {
                return;
            }

            //server part
			SortControllerManager.getInstance().onSlotUnlockMessage(slotInfo, channel);

			//protocol part
			sendSlotUnlockEchoToPLC(content, channel);
		} catch (Exception e) {
			// Failures here are logged only at debug level.
			LogUtil.LogDebug(logger,
					"Handle Slot Unlock Frame Content In SlotUnlockDecoder Error -- Exception : " + e.getMessage());
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	private void sendSlotUnlockEchoToPLC(byte[] buffer, Channel channel){
		SortProtocolCreator.getInstance().sendContentEchoToPLC(buffer, channel);
	}
	public static final String NAME = "SlotUnlock";
}
