/*
 * Sends a pack message for every slot in one district: the district number comes from the
 * request's slotsDistrict string, and each slot whose district equals it is passed to
 * SortControllerManager. A timestamp is then created only to be written to the debug log.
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

public class SlotsPackJsonService implements JsonService{

    public static final String NAME = "SlotPack";
    private static final Logger logger = Logger.getLogger(SlotsPackJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
        final JSONObject request = (JSONObject) content;
        final String slotsDistrict = request.getString("slotsDistrict");
        // Only JSONException is caught below, so a non-numeric slotsDistrict lets
        // NumberFormatException leave this method. For example "3" gives 3 and every slot with
        // district 3 is packed; a district with no slots sends nothing.
        final int district = Integer.parseInt(slotsDistrict);
        final SlotInfo[] slotInfoList = SlotManager.getInstance().getSlotInfoList();
        for (final SlotInfo slotInfo : slotInfoList) {
            if (slotInfo.getSlotDistrict() == district) {
                //对指定区域的格口进行打包
                SortControllerManager.getInstance().onSlotPackMessage(slotInfo);
            }
        }
            final Timestamp clearTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            LogUtil.LogDebug(logger, "Slots Pack Json Service request name : " + clearTime.toString());
        } catch (JSONException ex) {
            LogUtil.LogError(logger, "SlotsPack Json Service Error : " + ex.getMessage());
        }
    }
}
