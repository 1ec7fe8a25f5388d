/*
 * Handles a slot-bind request. It normalises the slot code and packet code in the SlotInfo's
 * request JSON and writes them back. It then runs the "STOSlotStatusUpdate" and "STOSlotBind"
 * commands through SQLCommandExecutor and records the binding in STOSlotManager's shared bind map.
 * Last, it sends a package message for the slot to the upload client. One catch covers every step,
 * so the first exception skips all later steps and is logged at level 2.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotBindController;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.netclient.DefaultClientManager;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOSlotBindController implements ISlotBindController {
    private final static Logger logger = Logger.getLogger(STOSlotBindController.class);
    @Override
    public void onSlotBindMessage(SlotInfo slotInfo) {
        try {
            if (slotInfo == null) {
                return;
            }
            JSONObject dataObj = slotInfo.getRequestObj();
            String slotCode = dataObj.getString("slotCode");
            // Parsing and printing again drops leading zeros, so "007" becomes "7". That form is
            // the key for the bind map and the slot number in the package message. A code that is
            // not numeric throws here.
            slotCode = Integer.toString(Integer.parseInt(slotCode));
            String packetCode = dataObj.getString("packetCode");
            // Codes of 18 or more characters keep only their first 13. For example, a 20-character
            // code keeps characters 0 to 12, while a 17-character code is left unchanged.
            if (packetCode.length() >= 18) {
                packetCode = packetCode.substring(0, 13);
            }

            // The trimmed code goes back into both the JSON and the SlotInfo before the commands
            // are built, so the "STOSlotBind" command sees the trimmed value.
            dataObj.putOpt("packetCode", packetCode);
            slotInfo.setPackCode(packetCode);
            slotInfo.setRequestObj(dataObj);
            ICommand command = CommandCreator.getInstance().createCommand("STOSlotStatusUpdate", slotCode);
            Boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
            // Only this log line depends on the update result; the bind command and the map update
            // run even when it returns false.
            if (res) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "自动更新 格口 " + slotCode + " 状态 ", 1));
            }
            restoreStoPacketSlotStatus(slotInfo);
            // This is a plain HashMap shared through the singleton; STOSlotPackController later
            // overwrites this slot's entry with "unbind".
            STOSlotManager.getInstance().getMapBindPacket().put(slotCode, packetCode);

            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "绑定消息 格口 " + slotCode + " 包牌 " + packetCode, 1));

            // slotCode is already a normalised integer string, so parsing it again cannot fail
            // here.
            handlePackageMsgToMonitor(packetCode, Integer.parseInt(slotCode));
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle onSlotBindMessage Error -- Exception : " + ex, 2));
        }
    }

    private void handlePackageMsgToMonitor(String packCode, int slotId) {
        try {
            String strMsgContent = SorterProtocolCreator.getInstance().createPackageMsg(packCode, slotId);
            byte[] content = strMsgContent.getBytes();
            DefaultClientManager.getInstance().sendUploadMsgToStoClient(content);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handlePackageMsgToMonitor Error -- Exception : " + ex, 2));
        }
    }

    private void updateStoPacketSlotStatus(String strPackCode) {
        ICommand command = CommandCreator.getInstance().createCommand("STOSlotPackUpdate", strPackCode);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }

    private void restoreStoPacketSlotStatus(SlotInfo slotInfo) {
        ICommand command = CommandCreator.getInstance().createCommand("STOSlotBind", slotInfo);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }
}
