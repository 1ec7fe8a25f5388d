/*
 * Handles a slot-unlock message. It logs the slot id, clears the SlotInfo's mail count, and sends
 * lock status 1 for the slot to the upload client. The send helper catches and logs build or send
 * failures at level 2. The handler itself has no catch, so an exception from the first log call,
 * such as on a null SlotInfo, reaches the caller.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotUnlockController;
import com.brameto.server.netclient.DefaultClientManager;

import org.apache.log4j.Logger;

public class STOSlotUnlockController implements ISlotUnlockController {
    private final static Logger logger = Logger.getLogger(STOSlotUnlockController.class);

    @Override
    public void onSlotUnlockMessage(SlotInfo slotInfo) {
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "解锁消息 格口 " + slotInfo.getSlotId(), 1));
        String packCode = "";
        // The count is cleared before the message is built, so the builder receives a SlotInfo
        // with zero mail count; total weight is left untouched.
        slotInfo.setMailCount(0);
        int stoLockStatus = 1;
        handleSlotMsgToMonitor(stoLockStatus, slotInfo);
    }


    private void handleSlotMsgToMonitor(int lockStatus, SlotInfo slotInfo) {
        try {
            String strMsgContent = SorterProtocolCreator.getInstance().createSlotStatusMsg(lockStatus, slotInfo);
            byte[] content = strMsgContent.getBytes();
            DefaultClientManager.getInstance().sendUploadMsgToStoClient(content);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSlotMsgToMonitor Error -- Exception : " + ex, 2));
        }
    }

}
