/*
 * Handles a packet-off message for one SortInfo in three steps run in a fixed order.
 * offerSortResult uploads the drop result to the web service and sets the upload flag and count on
 * the SortInfo. restorePacketOff then records the SortInfo through the SQL executor and hands it
 * to the server's data restore task if that fails. offerAddScanInfo finally issues an add-scan
 * command for upload slots. Each step catches its own exceptions, so a failure in one is logged
 * and the later steps still run, and the record step receives the SortInfo only after the first
 * step has set its flag and count.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerManager;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortResult;
import com.brameto.server.controllers.IPacketOffController;

import org.apache.log4j.Logger;

public class JDPacketOffController implements IPacketOffController
{
    private static final Logger logger = Logger.getLogger(JDPacketOffController.class);

    @Override
    public void onPacketOffMessage(SortInfo sortInfo)
    {
        try
        {
            offerSortResult(sortInfo);
            restorePacketOff(sortInfo);
            offerAddScanInfo(sortInfo);
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Handle JD PacketOff Message In BestPacketOff Handler Error -- Exception : " + e);
        }
    }

    private void offerAddScanInfo(SortInfo sortInfo) {
        try
        {
            int droppedSlotId = sortInfo.getDroppedSlotId();
            String slotId = String.valueOf(droppedSlotId);
            // Only slots that SlotManager marks as upload get the add-scan command; it goes
            // through the SQL executor rather than the web one, and its result is ignored.
            if (SlotManager.getInstance().checkSlotIsUpload(slotId)) {
                ICommand command = CommandCreator.getInstance().createCommand("WebAddScanCmd", sortInfo);
                SQLCommandExecutor.getInstance().executeCmd(command);
            }
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Handle JD PacketOff Message In offerAddScanInfo Handler Error -- Exception : " + e);
        }
    }

    /**
     * Returns true only when the web packet-off command runs and reports success; every early exit
     * and every exception returns false. The upload flag records which case was taken: 2 for a
     * positive server error code, 1 or 0 for a web upload that succeeded or failed, and -1 for a
     * slot not marked for upload. Trash slots and slots unknown to SlotManager leave the flag
     * untouched.
     */
    private Boolean offerSortResult(SortInfo sortInfo) {
        Boolean ret = false;
        try
        {
            int droppedSlotId = sortInfo.getDroppedSlotId();
            String slotId = String.valueOf(droppedSlotId);
            int errorCodeSVR = sortInfo.getErrorCodeSVR();
            // A positive server error code sets flag 2 and returns before the trash and slot
            // lookups are made.
            if (errorCodeSVR > 0) {
                sortInfo.setUploadFlag(2);
                return ret;
            }

            if (SlotManager.getInstance().checkSlotIsTrash(slotId)) {
                return ret;
            }

            SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
            if (null == slotInfo) {
                return ret;
            }

            // The result wraps this single SortInfo under its box code and the slot id taken from
            // SlotManager's SlotInfo.
            SortResult sortResult = new SortResult();
            sortResult.setBoxCode(sortInfo.getBoxCode());
            sortResult.setSlotId(slotInfo.getSlotId());
            sortResult.getSortInfos().add(sortInfo);
            // The attempt count is computed here but written back only when an upload is tried,
            // success or not; for example, 0 becomes 1 after the first attempt.
            int uploadNum = sortInfo.getUploadNum() + 1;

            if (SlotManager.getInstance().checkSlotIsUpload(slotId)) {
                ICommand command = CommandCreator.getInstance().createCommand("WebPacketOffCmd", sortResult);
                ret = WebCommandExecutor.getInstance().executeCmd(command);
                if (ret) {
                    sortInfo.setUploadFlag(1);
                } else {
                    sortInfo.setUploadFlag(0);
                }
                sortInfo.setUploadNum(uploadNum);
            } else {
                sortInfo.setUploadFlag(-1);
            }
        }
        catch (Exception e) {
            LogUtil.LogError(logger, "Handle JD PacketOff Message In uploadSortInfo Handler Error -- Exception : " + e);
            ret = false;
        }

        return ret;
    }

    private void restorePacketOff(SortInfo sortInfo) {
        try
        {
            ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOffCmd", sortInfo);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            // On a failed record the SortInfo is handed to the restore task's queue rather than
            // dropped.
            if (!ret) {
                ServerManager.getInstance().getDataRestoreTask().offerRestoreDataToQueue(sortInfo);
            }
        }
        catch(Exception e)
        {
            LogUtil.LogError(logger, "Handle JD PacketOff Message In restorePacketOff Handler Error -- Exception : " + e);
        }
    }
}
