/*
 * Binds a scanned packet label to a sorting slot. After checking that ServiceName is
 * "SlotPacketBind", it normalises slotCode, looks up the slot, then trims and validates
 * packetCode. It echoes the request back with a status field: "0" with zeroed codes on rejection,
 * "1" on acceptance. Only accepted requests are stored on the SlotInfo and forwarded to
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

import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描格口格口绑定标签
 */
public class SlotBindJsonService implements JsonService {

    public static final String NAME = "SlotPacketBind";

    private static final Logger logger = Logger.getLogger(SlotBindJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            JSONObject request = (JSONObject) content;
            String name = request.getString("ServiceName");
            if (name == null || !name.equals(SlotBindJsonService.NAME)) {
                return;
            }
            String slotId = request.getString("slotCode");
            // parseInt strips leading zeros, for example "008" becomes "8"; a non-numeric code
            // throws NumberFormatException, which the JSONException handler does not catch.
            slotId = Integer.toString(Integer.parseInt(slotId));
            SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
            // 判断该格口是否可用
            if (slotInfo == null) {
                // An unknown slot returns with no reply at all.
                return ;
            }
            String packetCode = request.getString("packetCode");
            String contentString = content.toString();
            //截取有效包裹
            if (packetCode.length() >= 18) {
                packetCode = packetCode.substring(0, 13);
            }
            boolean isPackageValid = false;
            boolean isBindedOtherSlot = false;
            // Used with matches(), so the whole code must be digits; together with the "900"
            // prefix this sets isPackageValid.
            Pattern pattern = Pattern.compile("[0-9]*");
            if (packetCode.startsWith("900") && pattern.matcher(packetCode).matches()) {
                isPackageValid = true;
            }
            // A code shorter than 12 characters, a slot id longer than 4 digits, or a code that is
            // not all digits starting with "900" is rejected, for example "90012345678" (11
            // characters) fails and "900123456789" passes.
            if (packetCode.length() < 12 || slotId.length() > 4 || !packetCode.startsWith("900") || isBindedOtherSlot || isPackageValid == false) {
                // The request object itself is modified and echoed back, so the reply keeps
                // ServiceName and any other fields the client sent.
                request.putOpt("slotCode", "0");
                request.putOpt("packetCode", "0");
                request.putOpt("status", "0");
                JsonChannelManager.getInstance().commitResponse(channel, request.toString().getBytes(), false);
                return;
            } else {
                request.putOpt("status", "1");
                JsonChannelManager.getInstance().commitResponse(channel, request.toString().getBytes(), false);
            }
            // The stored request already carries status "1", because it was mutated before the
            // acknowledgment.
            slotInfo.setRequestObj(request);

            SortControllerManager.getInstance().onSlotBindMessage(slotInfo);
        } catch (JSONException ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Slot bind Json Service Error : exception info : ", 2));
        }
    }

}
