/*
 * Handles a "SlotPacketBind" request. It normalises the slot code, looks up its SlotInfo, checks
 * the packet code, and records the packet-to-slot binding in STOSlotManager's map. It replies with
 * the request echoed back: status "1" when the bind is accepted, or slotCode, packetCode and
 * status all set to "0" when it is rejected. Only an accepted bind is passed to
 * SortControllerManager.onSlotBindMessage.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class StoSlotBindJsonService implements JsonService {
	public static final String NAME = "SlotPacketBind";
	private static final Logger logger = Logger
			.getLogger(StoSlotBindJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {

		try {

			JSONObject request = (JSONObject) content;
			String strName = request.getString("ServiceName");
			if (strName == null) {
				return;
			}
			if (!strName.equals("SlotPacketBind")) {
				return;
			}

			String slotId = request.getString("slotCode");
			// A round trip through int drops leading zeros, so "007" becomes "7". A non-numeric
			// code throws NumberFormatException, which is not a JSONException and so is not caught
			// by this method.
			slotId = Integer.toString(Integer.parseInt(slotId));
			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
			if (slotInfo == null) {
				return;
			}

			String packetCode = request.getString("packetCode");
			// The request text is captured before any status field is added; the accepted reply
			// below sends the request with "status" set.
			String contentString = content.toString();

			// Codes of 18 or more characters are cut to their first 13; codes of 14 to 17
			// characters are kept whole.
			if (packetCode.length() >= 18) {
				packetCode = packetCode.substring(0, 13);
			}
			boolean isPackageValid = false;
			boolean isBindedOtherSlot = false;
			// With matches(), "[0-9]*" must cover the whole code, so a code is valid only if it
			// starts with "900" and is all digits.
			Pattern pattern = Pattern.compile("[0-9]*");
			if (packetCode.startsWith("900")) {
				if (pattern.matcher(packetCode).matches()) {
					isPackageValid = true;
				}
			}
			// The binding is stored before validation, so a new code is recorded even when the
			// checks below reject it. The first slot stored wins: binding the same code to a
			// different slot later is rejected, and binding it to the same slot again is allowed.
			if (!STOSlotManager.getInstance().getMapPacketSlot()
					.containsKey(packetCode)) {
				STOSlotManager.getInstance().getMapPacketSlot()
						.put(packetCode, slotId);
			} else {
				String strBeforeBindedSlot = (String) STOSlotManager.getInstance()
						.getMapPacketSlot().get(packetCode);
				if (!strBeforeBindedSlot.equalsIgnoreCase(slotId)) {
					isBindedOtherSlot = true;
				}
			}
			// Any one condition rejects the bind; for example, "9001234567" has only 10 characters
			// and fails the length check.
			if (packetCode.length() < 12 || slotId.length() > 4
					|| !packetCode.startsWith("900") || isBindedOtherSlot
					|| !isPackageValid) {
				request.putOpt("slotCode", "0");
				request.putOpt("packetCode", "0");
				request.putOpt("status", "0");
				JsonChannelManager.getInstance().commitResponse(channel,
						request.toString().getBytes(), false);
				return;
			}
			request.putOpt("status", "1");
			JsonChannelManager.getInstance().commitResponse(channel,
					request.toString().getBytes(), false);

			// The slot receives the request object that now has status "1".
			slotInfo.setRequestObj(request);
			SortControllerManager.getInstance()
					.onSlotBindMessage(slotInfo);

		} catch (JSONException ex) {
			// JSON errors are logged without sending any reply.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Slot bind Json Service Error : "
									+ "exception info : ",
							2));
		}

	}
}
