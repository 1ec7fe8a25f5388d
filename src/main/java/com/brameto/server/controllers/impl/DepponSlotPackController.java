/*
 * Handles a slot pack message by soft-locking the slot, telling the PLC and the web front end, and
 * then closing out the slot's box. Trash slots stop right after the lock. Other slots go on to a
 * packet count query, a web chute-check print request and a database record of the pack. The
 * SlotInfo's box info is shared through every step: commands read it, the count query is followed
 * by a read of its mail count, and it is reset only after the record is saved. A failed database
 * insert hands the slot to SlotManager's restore queue.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotPackController;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 表示一个投递口包牌的消息体处理类。
 *
 */
public class DepponSlotPackController implements ISlotPackController
{
    private static final Logger logger = Logger
            .getLogger(DepponSlotPackController.class);

    /**
     * Each step depends on the one before: the lock is set and sent first, then any early return
     * leaves the slot locked with its box info untouched.
     */
    @Override
    public void onSlotPackMessage(SlotInfo slotInfo)
    {
        Boolean res = false;
        try
        {
            // Lock status 1 must be on slotInfo before the manager and PLC calls, since both take
            // the same object.
            slotInfo.setLockStatus(1);
            SlotManager.getInstance().setSlotSoftLockStatus(slotInfo);

            SlotManager.getInstance().sendSlotSoftLockToPLC(slotInfo);

            // The lock time is stamped after the PLC send, so it records when handling passed that
            // point, not when the frame arrived.
            Timestamp lockedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            slotInfo.setLockTimeStamp(lockedTime);

            printSlotPackPoint("start", slotInfo);

            // Send slot lock status to front web
            SlotManager.getInstance().doSendSlotStatus(slotInfo, 1);

            // A trash slot gets the lock, PLC notice and web status but no count, print or
            // database record.
            res = SlotManager.getInstance().checkSlotIsTrash(slotInfo.getSlotId());
            if(res)
            {
                return;
            }

            String strPlat = slotInfo.getBoxInfo().getBoxCode();
            String strSlotId = slotInfo.getSlotId();
            // The count command's return value is not checked; the test below reads the mail count
            // from the box info.
            ICommand countCommand = CommandCreator.getInstance().createCommand("FetchPacketCountCmd", slotInfo);
            SQLCommandExecutor.getInstance().executeCmd(countCommand);
            // With a mail count of zero nothing is printed or recorded and the box info is not
            // reset.
            if ( slotInfo.getBoxInfo().getMailCount() == 0 )
            {
                LogUtil.LogDebug(logger, "Query Packet Off Count is Zero : slot:[" + strSlotId + "]");
                return;
            }

            // Operate time is wall-clock local time in the pattern shown, set on the box info
            // before the web command reads it.
            String operateTime  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            slotInfo.getBoxInfo().setOperateTime(operateTime);
            ICommand command = CommandCreator.getInstance().createCommand("WebPrintChuteCheckCmd", slotInfo);
            // If the web print fails, the method returns without a database record and without a
            // restore offer.
            res = WebCommandExecutor.getInstance().executeCmd(command);
            if (!res)
            {
                return;
            }

            // set createTime
            Timestamp createTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            slotInfo.getBoxInfo().setCreateTime(createTime.toString());

            // Record to Database
            command = CommandCreator.getInstance().createCommand("RecordBoxPackCmd", slotInfo);
            // The create time is set just before this insert, so it reflects when recording began.
            res = SQLCommandExecutor.getInstance().executeCmd(command);
            if(res)
            {
                // The "end" log runs before resetBoxInfo, so it still shows the packed box code
                // and mail count.
                printSlotPackPoint("end", slotInfo);
                slotInfo.resetBoxInfo();
            }
            else
            {
                // The box info is kept here, not reset, so the restore path has the full pack
                // data.
                LogUtil.LogDebug(logger, "Insert Slot Pack Record In DepponSlotPackController Failed ! slot:[" + strSlotId + "]");

                // fault tolerance
                SlotManager.getInstance().offerSlotPackToRestore(slotInfo);
            }
        }
        catch (Exception ex)
        {
            // Any exception ends handling and is only logged, and whatever lock state was already
            // set stays in place.
            LogUtil.LogError(logger,
                    "Handle Deppon Slot Pack Message In DepponSlotPackController Error -- Exception : "
                            + ex);
        }
    }

    /**
     * 打印包牌流程的关键点日志。
     *
     * @param point
     * @param slotInfo
     */
    private void printSlotPackPoint(String point, SlotInfo slotInfo)
    {
        // Builds one debug line with chute code, box code, mail count and the step label, and is
        // called with "start" and "end".
        StringBuilder boxInfoBuilder = new StringBuilder(50);
        boxInfoBuilder.append("[DepponSlotPackController.onSlotPackMessage] Slot:[");
        boxInfoBuilder.append(slotInfo.getChuteCode());
        boxInfoBuilder.append("],Pack Box Code:[");
        boxInfoBuilder.append(slotInfo.getBoxInfo().getBoxCode());
        boxInfoBuilder.append("],mailCount:[");
        boxInfoBuilder.append(slotInfo.getBoxInfo().getMailCount());
        boxInfoBuilder.append("],point:[").append(point).append("]");
        LogUtil.LogDebug(logger, boxInfoBuilder.toString());
    }
}
