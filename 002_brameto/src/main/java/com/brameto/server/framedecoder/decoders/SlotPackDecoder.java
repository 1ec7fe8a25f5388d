/*
 * Handles a SlotPack frame from a PLC. It reads the slot id from bytes 3 and 4 and looks up the
 * matching SlotInfo. It notifies SortControllerManager and then echoes the whole frame back to the
 * PLC on the same channel. An unknown slot id ends handling silently, with no echo. Exceptions are
 * logged and the frame is dropped.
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

public class SlotPackDecoder implements Decoder {
	protected static final Logger logger = Logger
			.getLogger(SlotPackDecoder.class);

	private static final int SLOT_ID_POSITION = 3;

	private static class SlotPackDecoderHolder {
        private static final SlotPackDecoder INSTANCE = new SlotPackDecoder();
    }

	public static SlotPackDecoder getDecoderInstance() {
        return SlotPackDecoderHolder.INSTANCE;
    }

	private SlotPackDecoder() {
	}

	@Override
	public void doDecode(Channel channel, Object message) {
		try {
			byte[] content = (byte[]) (byte[]) message;

			int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
			// The key is the decimal string of the id; for example, bytes 0x01 0x2C give 300 and
			// the key "300".
			String slotKey = String.valueOf(slotIdValue);

			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);

            if (slotInfo == null) {
                return;
            }
			SortControllerManager.getInstance().onSlotPackMessage(slotInfo, channel);
			// The echo follows the controller call, so if that call throws, the PLC gets no echo.
			sendSlotPackEchoToPLC(content, channel);

		} catch (Exception ex) {
			LogUtil.LogError(logger, "Slot Pack Error -- Exception : " + ex.getMessage());
		}

	}

	@Override
	public String getName() {
		return NAME;
	}

	private void sendSlotPackEchoToPLC(byte[] buffer, Channel channel){
		SortProtocolCreator.getInstance().sendContentEchoToPLC(buffer, channel);
	}
	public static final String NAME = "SlotPack";
}
