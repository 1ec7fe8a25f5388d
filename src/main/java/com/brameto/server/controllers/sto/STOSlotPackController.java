/*
 * Handles a slot-pack (lock) message. It returns early when the SlotInfo is null or its packet
 * code is null or shorter than 10 characters. Otherwise it stamps the current time as the
 * operation id, sends lock status 0 to the upload client, then zeroes the mail count and total
 * weight. Next, the mode string in STOCommonParams picks the path. If the mode lacks "dep" and
 * this is not an arrival-slot pack, the SlotInfo gets a new bind id from SlotManager. In the other
 * case, the JSON packet code goes to "STOSlotPackUpdate" and the slot is marked "unbind".
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotPackController;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.netclient.DefaultClientManager;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOSlotPackController implements ISlotPackController {
    private final static Logger logger = Logger.getLogger(STOSlotPackController.class);
    @Override
    public void onSlotPackMessage(SlotInfo slotInfo) {

        if (slotInfo == null) {
            return;
        }

        String packCode = slotInfo.getPackCode();
        if (packCode == null || packCode.length() < 10) {
            return;
        }
        boolean isArriSlotPack = false;
        // True only when the mode contains "arr" and the SlotInfo flag is positive; for example,
        // mode "arr" with flag 0 stays false.
        if(STOCommonParams.getInstance().getStoMode().contains("arr") && slotInfo.getIsArriveSlotPack() > 0)
        {
            isArriSlotPack = true;
        }
        int stoLockStatus = 0;
        long curTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp().getTime();
        slotInfo.setOpID(curTime);
        // The message is sent before the counts are reset, so anything the builder reads from the
        // SlotInfo still holds the pre-reset values.
        handleSlotMsgToMonitor(stoLockStatus, slotInfo);
        slotInfo.setMailCount(0);
        slotInfo.setTotalWeight(0.0);

        if(!STOCommonParams.getInstance().getStoMode().contains("dep") && !isArriSlotPack)
        {
            //非离港且非到件锁格：生成新的绑定编号
            slotInfo.setPackCode(SlotManager.getInstance().createSlotBindUUID());
        } else {
            //离港或到件锁格：更新包牌状态并解绑
            JSONObject dataObj = slotInfo.getRequestObj();
            // This branch uses the packet code from the request JSON, not the one checked above.
            // getString throws if the key is absent, and nothing in this method catches it.
            packCode = dataObj.getString("packetCode");
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "锁格消息 格口 " + slotInfo.getSlotId() + " 包牌 " + packCode, 1));
            updateStoPacketSlotStatus(packCode);
            String strSlot = slotInfo.getSlotId();
            // Writing "unbind" to both the JSON and the shared bind map replaces what
            // STOSlotBindController stored for this slot id.
            dataObj.putOpt("packetCode", "unbind");
            slotInfo.setRequestObj(dataObj);
            STOSlotManager.getInstance().getMapBindPacket().put(strSlot, "unbind");
        }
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

    private void updateStoPacketSlotStatus(String strPackCode) {
        ICommand command = CommandCreator.getInstance().createCommand("STOSlotPackUpdate", strPackCode);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }
}
