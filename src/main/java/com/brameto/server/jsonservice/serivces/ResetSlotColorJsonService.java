/*
 * Resets one slot's light by reading the "slot" id from the request and setting that slot's LPN
 * status to 1. It then sends the slot's light state to the PLC through OrderManager and
 * acknowledges with "AckResetSlot" and resetStatus 1. The handler reads "slot" directly from the
 * object it is given.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * 重置格口颜色
 * {"ClientNorepet":{"ClientNorepet":{"slot":"8","orgCode":"","ServiceName":"ResetSlotColor","opCode":"17"}}}
 */
public class ResetSlotColorJsonService implements JsonService {

    public static final String NAME = "ResetSlotColor";

    private static final Logger logger = Logger.getLogger(ResetSlotColorJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            JSONObject LoginObj = (JSONObject) content;
            String slot = LoginObj.getString("slot");
            // changeSlotColor returns quietly on an unknown slot and catches its own exceptions,
            // so the acknowledgment below is sent with resetStatus 1 whether or not a slot was
            // updated.
            changeSlotColor(slot);

            JSONObject contentObj = new JSONObject();
            contentObj.put("ServiceName", "AckResetSlot");
                contentObj.put("resetStatus", 1);
            String requestContent = contentObj.toString();
            JsonChannelManager.getInstance().commitResponse(channel, requestContent.getBytes(), false);
        } catch (Exception e) {
            // Only a missing "slot" key, non-JSON content or a reply failure reaches this handler;
            // the client then gets no acknowledgment.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[LoginJsonService.handleRequest] error : " + e.getMessage(), 2));
        }
    }

    private void changeSlotColor(String slotId) {
        try {
            // The id is used exactly as received, without the integer normalisation that
            // SlotBindJsonService applies, so "08" and "8" are looked up as different keys.
            SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
            if(slotInfo == null) {
                return;
            }
            // The status is written on the shared SlotInfo before that same object is passed to
            // the PLC light call.
            slotInfo.setLpnStatus(1);
            OrderManager.getInstance().senSlotLightoPlc(slotInfo);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"[changeSlotColor] error : "+ e.getMessage(),2));
        }
    }
}
