/*
 * Handles a slot unlock message. A trash slot has its soft lock cleared to 0 and the PLC told, and
 * nothing is sent to the web front end. Any other slot gets a new box allocated and status 0 sent
 * to the web front end.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotUnlockController;

import org.apache.log4j.Logger;

public class DepponSlotUnlockController implements ISlotUnlockController
{
    private static final Logger logger = Logger
            .getLogger(DepponSlotUnlockController.class);

    @Override
    public void onSlotUnlockMessage(SlotInfo slotInfo)
    {
        try
        {
            // step1 check if trash
            Boolean res = SlotManager.getInstance().checkSlotIsTrash(slotInfo.getSlotId());
            // The trash path returns before box allocation, so a trash slot never gets a new box
            // here.
            if(res)
            {
                slotInfo.setLockStatus(0);
                SlotManager.getInstance().setSlotSoftLockStatus(slotInfo);
                SlotManager.getInstance().sendSlotSoftUnLockToPLC(slotInfo);
                return;
            }

            // step2 slot status change to unlock
            SlotManager.getInstance().doAllocBoxInfoOneSlot(slotInfo);
            SlotManager.getInstance().doSendSlotStatus(slotInfo, 0);
        }
        catch(Exception ex)
        {
            // Failures are logged at debug level only, and the unlock then stays half done.
            LogUtil.LogDebug(logger, "Handle Deppon Slot Unlock Message In DepponSlotUnlockController Error -- Exception : " + ex);
        }
    }
}
