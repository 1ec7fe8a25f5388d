/*
 * Answers a scan reported at a plat by finding target slots for the SortInfo and sending the sort
 * command to the PLC. MANUAL plats look up a local sort plan by the item's site code through the
 * SQL executor; any other plat type asks the web service. Both paths feed the SortInfo to
 * SortInfoManager.handleSortInfoResult and then broadcast the command built by SortProtocolCreator
 * to every frame channel. Only after that is the scan recorded with RecordPlatScannedCmd.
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
import com.brameto.server.components.data.SortPlanItem;
import com.brameto.server.controllers.IPlatScannedController;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class JDPlatScannedController implements IPlatScannedController
{
    private static final Logger logger = Logger.getLogger(JDPlatScannedController.class);

    @Override
    public void onPlatScannedMessage(SortInfo sortInfo)
    {
        try
        {
            String scannedPlatType = sortInfo.getScannedPlatType();
            // A null plat type throws here; the exception is logged and both the lookup and the
            // scan record are skipped.
            if (scannedPlatType.equals("MANUAL"))
            {
                requestSortPlan(sortInfo);
            }
            else
            {
                requestSortInfo(sortInfo);
            }

            // Runs even when a lookup failed, because each lookup method catches and logs its own
            // exceptions.
            restoreScannedInfo(sortInfo);
        } 
        catch (Exception e) 
        {
            LogUtil.LogError(logger, "Request JD Sort Info Error -- Exception : " + e);
        }
    }

    /**
     * Log a failed web sort info request
     * @param sortInfo
     */
    private void printWebSortInfoError(SortInfo sortInfo) {
        String barcode = sortInfo.getBarcode();
        LogUtil.LogError(logger, "[JDPlatScannedController.printWebSortInfoError] billCode : [" + barcode + "] errorCode : [" + sortInfo.getErrorCodeSVR() + "]");
    }

    /**
     * Get sort Info From Web Server
     * @param sortInfo
     */
    private void requestSortInfo(SortInfo sortInfo) {
        try
        {
            ICommand command = CommandCreator.getInstance().createCommand("WebSortInfoCmd", sortInfo);
            // A failed web request is only logged; the SortInfo still goes through
            // handleSortInfoResult and on to the PLC with whatever the command left in it.
            Boolean res = WebCommandExecutor.getInstance().executeCmd(command);
            if (!res) {
                printWebSortInfoError(sortInfo);
            }

            SortInfoManager.getInstance().handleSortInfoResult(sortInfo);
            sendScannedResultToPLC(sortInfo);
        } 
        catch (Exception e) 
        {
            LogUtil.LogError(logger, "Request JD Sort Info Error -- Exception : " + e);
        }
    }

    /**
     * Get Local Sort Plan
     * @param sortInfo
     */
    private void requestSortPlan(SortInfo sortInfo) {
        try
        {
            // After the command runs, each item in this same list is read as a plan row, so the
            // list carries the site-code key in and the chute codes out.
            List<SortPlanItem> sortPlanItems = new LinkedList <SortPlanItem>();
            SortPlanItem item = new SortPlanItem();
            item.setSiteCode(sortInfo.getSiteCode());
            sortPlanItems.add(item);

            ICommand command = CommandCreator.getInstance().createCommand("FetchSortPlanCmd", sortPlanItems);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            if (ret && sortPlanItems.size() > 0) {
                for (SortPlanItem sortPlanItem : sortPlanItems) {
                    // Each row's first chute code is parsed as an int slot id; for example "12"
                    // adds 12 to the slot list. A non-numeric code throws, which skips
                    // handleSortInfoResult and the PLC reply for this item.
                    String slotId = sortPlanItem.getChuteCode1();
                    sortInfo.getSlotsList().add(Integer.parseInt(slotId));
                }
            } else {
                // A failed query or an empty plan sets server error code 2 before the result is
                // handled and sent.
                sortInfo.setErrorCodeSVR(2);
            }

            SortInfoManager.getInstance().handleSortInfoResult(sortInfo);
            sendScannedResultToPLC(sortInfo);
        } 
        catch (Exception e) 
        {
            LogUtil.LogError(logger, "[JDPlatScannedController.requestSortPlan] : Error -- Exception : " + e);
        }
    }

    private void restoreScannedInfo(SortInfo sortInfo) {
        ICommand command = CommandCreator.getInstance().createCommand("RecordPlatScannedCmd", sortInfo);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }

    private void sendScannedResultToPLC(SortInfo sortInfo) {
        // The same reply buffer goes to every connected frame channel, with no selection of a
        // particular PLC.
        byte[] replyBuffer = SortProtocolCreator.getInstance().createSortCmdWithPlat(sortInfo);
        Channel[] clients = FrameChannelManager.getInstance().getChannelList();
        for (Channel client : clients) {
            FrameChannelManager.getInstance().commitResponse(client, replyBuffer, false);
        }
    }
}
