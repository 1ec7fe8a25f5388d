/*
 * Sends an unlock message for every slot in one district: slotsDistrict from the request is parsed
 * to an int, and each slot reporting that district is handed to
 * SortControllerManager.onSlotUnlockMessage. The timestamp made afterwards is used only in the
 * debug log line.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SlotInfo;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class SlotsUnlockJsonService implements JsonService {
    public static final String NAME = "SlotUnlock";
    private static final Logger logger = Logger.getLogger(SlotsUnlockJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
        final JSONObject request = (JSONObject) content;
        final String slotsDistrict = request.getString("slotsDistrict");
        // Only JSONException is caught, so a value such as "A" throws NumberFormatException out of
        // this method; "2" unlocks each slot whose district is 2, and none if no slot matches.
        final int district = Integer.parseInt(slotsDistrict);
        final SlotInfo[] slotInfoList = SlotManager.getInstance().getSlotInfoList();
        for (final SlotInfo slotInfo : slotInfoList) {
            if (slotInfo.getSlotDistrict() == district) {
                SortControllerManager.getInstance().onSlotUnlockMessage(slotInfo);
            }
        }

            final Timestamp clearTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();

            LogUtil.LogDebug(logger,
                    "Slots Unlock Json Service request name : " + clearTime.toString());
        } catch (JSONException ex) {
            LogUtil.LogError(logger, "SlotsUnlock Get Json Service Error : " + ex.getMessage());
        }
    }
}
