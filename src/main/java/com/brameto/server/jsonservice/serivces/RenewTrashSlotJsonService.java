/*
 * Reinitialises the trash slots through SlotManager when the request arrives; the request content
 * is not read, nothing is sent back, and any exception is only logged, without its message.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class RenewTrashSlotJsonService implements JsonService{
    public static final String NAME = "RenewTrashSlot";
    private static final Logger logger = Logger.getLogger(RenewTrashSlotJsonService.class);

    @Override
    public void handleRequest(final Channel channel, final Object content) {
        try {
            SlotManager.getInstance().initTrashSlots();
        } catch (final Exception e) {
            LogUtil.LogError(logger, "Renew Trash Slot Json Service Error : exception info : ");
        }
    }
}
