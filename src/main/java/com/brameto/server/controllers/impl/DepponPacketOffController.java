/*
 * Handles a drop in two independent steps, the upstream notice and then the database record. Each
 * step catches its own exceptions, so a web call that throws never keeps the drop from being
 * recorded.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerManager;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IPacketOffController;

import org.apache.log4j.Logger;

/**
 * Deppon packet-off: tells the upstream which chute the parcel dropped into (/AutoSort/DropChute)
 * unless it is a trash slot, then records the drop; SortResultOfferTask uploads the record later.
 */
public class DepponPacketOffController implements IPacketOffController
{
    private static final Logger logger = Logger.getLogger(DepponPacketOffController.class);

    @Override
    public void onPacketOffMessage(SortInfo sortInfo)
    {
        try
        {
            offerDropChute(sortInfo);
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Handle Deppon PacketOff Message In offerDropChute Error -- Exception : " + e);
        }
        // Called outside the try above, so it still runs after offerDropChute throws;
        // restorePacketOff has its own try.
        restorePacketOff(sortInfo);
    }

    private void offerDropChute(SortInfo sortInfo) {
        // The dropped slot id becomes a String for checkSlotIsTrash. A trash slot returns before
        // any command is built, so it gets no web notice but is still recorded by
        // restorePacketOff.
        String slotId = String.valueOf(sortInfo.getDroppedSlotId());
        if (SlotManager.getInstance().checkSlotIsTrash(slotId)) {
            return;
        }
        ICommand command = CommandCreator.getInstance().createCommand("WebPacketOffCmd", sortInfo);
        WebCommandExecutor.getInstance().executeCmd(command);
    }

    private void restorePacketOff(SortInfo sortInfo) {
        try
        {
            ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOffCmd", sortInfo);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            // A failed insert is queued for the data restore task.
            if (!ret) {
                ServerManager.getInstance().getDataRestoreTask().offerRestoreDataToQueue(sortInfo);
            }
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Handle Deppon PacketOff Message In restorePacketOff Error -- Exception : " + e);
        }
    }
}
