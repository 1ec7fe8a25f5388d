package com.brameto.server.controllers.yunda;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.framedecoder.FrameDecoderManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * Shared Yunda sends and lookups: frames to the PLC of a plat, JSON to the connected clients, and
 * whether a PLC address is the one its slots are linked on.
 */
public class YundaCommonParams {

	private static final Logger logger = Logger.getLogger(YundaCommonParams.class);

	private static class YundaCommonParamsHolder {
		private static final YundaCommonParams INSTANCE = new YundaCommonParams();
	}

	public static YundaCommonParams getInstance() {
		return YundaCommonParamsHolder.INSTANCE;
	}

	private YundaCommonParams() {
	}

	/**
	 * Only logs; it sets up no state.
	 */
	public void init() {
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
				"YundaCommonParams initialize successfully", 3));
	}

	/**
	 * Sends the frame to every frame channel whose remote IP is the PLC address of the plat; an
	 * unknown plat sends nothing.
	 */
	public void sendToPlcChannels(byte[] content, String platId) {
		PlatInstance plat = PlatInstanceManager.getInstance().getPlatById(platId);
		if (plat == null) {
			return;
		}
		for (Channel channel : FrameChannelManager.getInstance().getChannelList()) {
			// Matching is by IP string, so every channel from the PLC's address gets the frame,
			// and none does if no channel matches.
			if (plat.getPlcAddress().equals(FrameDecoderManager.getInstance().getIpAddressFromChannel(channel))) {
				FrameChannelManager.getInstance().commitResponse(channel, content, false);
			}
		}
	}

	/**
	 * Sends the JSON text to every connected JSON client.
	 */
	public void sendJsonContentToClient(String content) {
		for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
			// Encodes with the platform default charset. With no connected clients nothing is
			// sent.
			JsonChannelManager.getInstance().commitResponse(channel, content.getBytes(), false);
		}
	}

	/**
	 * True when the slots are linked on this PLC address itself; false when it is the upper
	 * address of a double sorter, whose slots are on SorterParameter.getSlotPacketAddress(plcIp).
	 */
	public boolean handlePlcAddress(String plcIp) {
		// Any address not listed as a double-sorter upper address gives true, including one that
		// is not configured at all.
		return !SorterParameter.getInstance().getDoublesorteraddress().containsKey(plcIp);
	}
}
