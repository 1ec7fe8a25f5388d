/*
 * Handles a slot unlock request. A trash slot is soft-unlocked at once, with status 0 stored in
 * SlotManager and sent to the PLC. Any other slot gets a new box from SlotManager.doAllocBoxInfo
 * and keeps its lock state here. Exceptions are logged at debug level only.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotUnlockController;

import org.apache.log4j.Logger;

public class JDSlotUnlockController implements ISlotUnlockController
{
    private static final Logger logger = Logger.getLogger(JDSlotUnlockController.class);

    @Override
    public void onSlotUnlockMessage(SlotInfo slotInfo)
    {
        try {
            Boolean res = SlotManager.getInstance().checkSlotIsTrash(slotInfo.getSlotId());
            if (res) {
                slotInfo.setLockStatus(0);
                SlotManager.getInstance().setSlotSoftLockStatus(slotInfo);
                SlotManager.getInstance().sendSlotSoftUnLockToPLC(slotInfo);
                return ;
            }
            SlotManager.getInstance().doAllocBoxInfo(slotInfo);
        }
        catch (Exception e) 
        {
            LogUtil.LogDebug(logger, "Handle JD Slot Unlock Message In JDSlotUnlockController Error -- Exception : " + e);
        }
    }
}
