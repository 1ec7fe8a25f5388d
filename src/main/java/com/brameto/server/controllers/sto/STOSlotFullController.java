/*
 * Reacts to a slot-full message by logging the slot id and sending lock status 2 for that slot to
 * the upload client. SorterProtocolCreator builds the status message from the status and the
 * SlotInfo, and it is sent as bytes. Failures in building or sending are logged at level 2 rather
 * than thrown.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotFullController;
import com.brameto.server.netclient.DefaultClientManager;

import org.apache.log4j.Logger;

public class STOSlotFullController implements ISlotFullController {
    private final static Logger logger = Logger.getLogger(STOSlotFullController.class);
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
    public void onSlotFullMessage(SlotInfo slotInfo) {
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), " 满格 格口 " + slotInfo.getSlotId(), 1));
        String packCode = "";
        // 2 is the status sent for a full slot; the unlock and normal controllers send 1, and the
        // pack controller sends 0.
        int stoLockStatus = 2;
        handleSlotMsgToMonitor(stoLockStatus, slotInfo);
    }
}
