/*
 * Handles the RenewTrashSlot request by asking the slot manager to rebuild its trash slots. The
 * channel and request content are not used, and no reply is sent.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class RenewTrashSlotJsonService implements JsonService {
	public static final String NAME = "RenewTrashSlot";

	private static final Logger logger = Logger
			.getLogger(RenewTrashSlotJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {

			// Any exception from the rebuild is caught below and logged without its message, so
			// the caller gets no sign that it failed.
			SlotManager.getInstance().initTrashSlots();
			LogUtil.LogDebug(logger,
					"Renew Trash Slot Json Service RenewTrashSlot.");
		} catch (Exception e) {
			LogUtil.LogError(logger,
					"Renew Trash Slot Json Service Error : exception info : ");
		}
	}

}
