/*
 * Reacts to a slot returning to normal by logging the slot id and sending lock status 1 for it to
 * the upload client. SorterProtocolCreator builds the message from the status and the SlotInfo.
 * Both the handler and the send helper catch exceptions and log them at level 2. So a null
 * SlotInfo, which fails on getSlotId, or a failed send ends in a log line and not a thrown
 * exception.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotNormalController;
import com.brameto.server.netclient.DefaultClientManager;

import org.apache.log4j.Logger;

public class STOSlotNormalController implements ISlotNormalController {
    private final static Logger logger = Logger.getLogger(STOSlotNormalController.class);
    private void handleSlotMsgToMonitor(int lockStatus, SlotInfo slotInfo) {
        try {
            String strMsgContent = SorterProtocolCreator.getInstance().createSlotStatusMsg(lockStatus, slotInfo);
            byte[] content = strMsgContent.getBytes();
            DefaultClientManager.getInstance().sendUploadMsgToStoClient(content);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSlotMsgToMonitor Error -- Exception : " + ex, 2));
        }
    }

    @Override
    public void onSlotNormalMessage(SlotInfo slotInfo) {
        try {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "格口恢复正常 格口 " + slotInfo.getSlotId(), 1));
            String packCode = "";
            // This is the same value STOSlotUnlockController sends, so both events put the same
            // lock status into the message.
            int stoLockStatus = 1;
            handleSlotMsgToMonitor(stoLockStatus, slotInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "onSlotNormalMessage Error -- Exception : " + ex, 2));
        }

    }
}
