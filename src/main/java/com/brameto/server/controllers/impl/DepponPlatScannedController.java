/*
 * Handles one platform scan in a fixed order. A web request fills the sort info with the upstream
 * answer, SortInfoManager handles that result, and the platform sort command is sent to the PLC
 * channels. The scan is written to the database afterwards, outside the try, so it is recorded
 * even when an earlier step throws.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IPlatScannedController;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * Deppon platform scan: asks the upstream for the chute of the barcode (/AutoSort/Sort), sends the
 * platform sort command to the PLCs and records the scan.
 */
public class DepponPlatScannedController implements IPlatScannedController
{
    private static final Logger logger = Logger.getLogger(DepponPlatScannedController.class);

    @Override
    public void onPlatScannedMessage(SortInfo sortInfo)
    {
        try
        {
            ICommand command = CommandCreator.getInstance().createCommand("WebSortCodeCmd", sortInfo);
            Boolean res = WebCommandExecutor.getInstance().executeCmd(command);
            // As in DepponSortInfoController, a failed request is logged and the result is still
            // handled and sent.
            if (!res) {
                LogUtil.LogError(logger, "[DepponPlatScannedController.onPlatScannedMessage] billCode : ["
                        + sortInfo.getBarcode() + "] errorCode : [" + sortInfo.getErrorCodeSVR() + "]");
            }

            // Kept ahead of sendScannedResultToPLC, so the PLCs get the command only after the
            // result is handled. An exception here skips the send but not the record.
            SortInfoManager.getInstance().handleSortInfoResult(sortInfo);
            sendScannedResultToPLC(sortInfo);
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Request Deppon Sort Info Error -- Exception : " + e);
        }
        restoreScannedInfo(sortInfo);
    }

    private void restoreScannedInfo(SortInfo sortInfo) {
        ICommand command = CommandCreator.getInstance().createCommand("RecordPlatScannedCmd", sortInfo);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }

    private void sendScannedResultToPLC(SortInfo sortInfo) {
        // One frame is built and sent to every connected frame channel, not only to the PLC of the
        // platform. With no channels connected, nothing is sent.
        byte[] replyBuffer = SortProtocolCreator.getInstance().createSortCmdWithPlat(sortInfo);
        for (Channel client : FrameChannelManager.getInstance().getChannelList()) {
            FrameChannelManager.getInstance().commitResponse(client, replyBuffer, false);
        }
    }
}
