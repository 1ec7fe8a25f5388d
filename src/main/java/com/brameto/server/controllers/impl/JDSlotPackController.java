/*
 * Packs the box in a slot. The slot is soft-locked first; only then, for a non-trash slot with a
 * box code, the packet count is fetched and a box-pack record is written with the current time.
 * The lock is stored and sent to the PLC before any check, so every exit, including trash slots,
 * empty box codes and zero counts, leaves the slot locked here. If either SQL command fails, the
 * SlotInfo is handed to SlotManager's restore path; box info is cleared only after the pack record
 * succeeds.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotPackController;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class JDSlotPackController implements ISlotPackController
{
    private static final Logger logger = Logger.getLogger(JDSlotPackController.class);

    @Override
    public void onSlotPackMessage(SlotInfo slotInfo)
    {
        Boolean res = false;
        try
        {
            slotInfo.setLockStatus(1);
            SlotManager.getInstance().setSlotSoftLockStatus(slotInfo);
            SlotManager.getInstance().sendSlotSoftLockToPLC(slotInfo);
            // The start point logs the box code and mail count as they were before the count
            // query.
            printSlotPackPoint("start", slotInfo);

            res = SlotManager.getInstance().checkSlotIsTrash(slotInfo.getSlotId());
            if (res) {
            	return ;
            }

            String boxCode = slotInfo.getBoxInfo().getBoxCode();
            if (null == boxCode || boxCode.equals("")) {
            	LogUtil.LogDebug(logger, "Slot Box Code Is Null : [" + slotInfo.getSlotId() + "]");
            	return ;
            }

            // The command is given the SlotInfo, and the mail count checked below is read from its
            // box info after the command has run.
            ICommand command = CommandCreator.getInstance().createCommand("FetchPacketCountCmd", slotInfo);
            res = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!res) {
            	LogUtil.LogDebug(logger, "Query Packet Off Count In SlotPackProcess Failed ");
                SlotManager.getInstance().offerSlotPackToRestore(slotInfo);
                return ;
            }

            // A zero count ends packing with no record and without clearing the box info.
            if (slotInfo.getBoxInfo().getMailCount() == 0) {
                LogUtil.LogDebug(logger, "Query Packet Off Count is Zero");
                return ;
            }

            Timestamp createTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            // The creation time is stored as Timestamp.toString text, in the yyyy-mm-dd
            // hh:mm:ss.fffffffff form.
            slotInfo.getBoxInfo().setCreateTime(createTime.toString());
            command = CommandCreator.getInstance().createCommand("RecordBoxPackCmd", slotInfo);
            res = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!res)
            {
            	retrySlotBoxPack(slotInfo);

                LogUtil.LogDebug(logger, "Insert Slot Pack Record In JDSlotPackController Failed ");
                // The box info is kept on this failure, so the restore path still holds the box
                // code and count.
                SlotManager.getInstance().offerSlotPackToRestore(slotInfo);
                return ;
            }

            // Logged before the reset, so the end point still shows the packed box.
            printSlotPackPoint("end", slotInfo);
            // 清空Slot内箱子信息
            slotInfo.resetBoxInfo();
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Handle JD Slot Pack Message In JDSlotPackController Error -- Exception : " + e);
        }
    }

    private void retrySlotBoxPack(SlotInfo slotInfo) {

    }

    private void printSlotPackPoint(String point, SlotInfo slotInfo) {
        // 50 is only the starting capacity; longer messages grow the builder.
        StringBuilder boxInfoBuilder = new StringBuilder(50);
        boxInfoBuilder.append("[JDSlotPackController.onSlotPackMessage] Slot:[");
        boxInfoBuilder.append(slotInfo.getChuteCode());
        boxInfoBuilder.append("],Pack Box Code:[");
        boxInfoBuilder.append(slotInfo.getBoxInfo().getBoxCode());
        boxInfoBuilder.append("],mailCount:[");
        boxInfoBuilder.append(slotInfo.getBoxInfo().getMailCount());
        boxInfoBuilder.append("],point:[");
        boxInfoBuilder.append(point);
        boxInfoBuilder.append("]");
        LogUtil.LogDebug(logger, boxInfoBuilder.toString());
    }
}
