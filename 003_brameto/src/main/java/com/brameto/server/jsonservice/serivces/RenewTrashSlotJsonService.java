/*
 * Handles a "RenewTrashSlot" request by asking SlotManager to reinitialise its trash slots;
 * neither the channel nor the content is read.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SlotManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * 更新垃圾格口，废弃的格口会统一放入垃圾格口
 */
public class RenewTrashSlotJsonService implements JsonService {

    public static final String NAME = "RenewTrashSlot";

    private static final Logger logger = Logger.getLogger(RenewTrashSlotJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            // Exceptions are logged at level 2 and not rethrown, and no response is written on
            // either path.
            SlotManager.getInstance().initTrashSlots();
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Renew Trash Slot Json Service Error : exception info : ", 2));
        }
    }
}
