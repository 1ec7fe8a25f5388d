/*
 * Rebuilds the box info of every slot that SlotManager holds: each slot is reset and then given a
 * fresh allocation, in that order. The request content is ignored and no reply is sent.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/** renew all box infos
 */

public class RenewAllBoxInfos implements JsonService{
    public static final String NAME = "RenewAllBoxInfo";
    private static final Logger logger = Logger.getLogger(RenewAllBoxInfos.class);

    @Override
    public void handleRequest(final Channel channel, final Object content) {
        try {
            //renew all slot box info
            final SlotInfo[] slotInfos = SlotManager.getInstance().getSlotInfoList();
            for (final SlotInfo slotInfo : slotInfos) {
                // Reset runs before allocation for each slot; if either call throws, the loop
                // stops and the later slots keep their old box info.
                slotInfo.resetBoxInfo();
                SlotManager.getInstance().doAllocBoxInfo(slotInfo);
            }
        } catch (final Exception e) {
            LogUtil.LogError(logger, "Renew All Box Info Json Service Error : exception info : ");
        }
    }
}
