/*
 * Processes a sort info message from the OBR scan for one car and answers the PLC. It marks the
 * item OBR/AUTO, matches it to any packet-on info parked under its car id, registers it with
 * SortInfoManager and stamps the scan time. The server error code then chooses the handler: 4, 3
 * and 18 go to SortInfoManager's multi-code, no-read and invalid-code handlers without a web call,
 * and any other value asks the web service and then calls handleSortInfoResult. In every case a
 * car-id sort command is then built and sent to every frame channel.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.ISortInfoController;

import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class JDSortInfoController implements ISortInfoController
{
    private static final Logger logger = Logger.getLogger(JDSortInfoController.class);

    @Override
    public void onSortInfoMessage(SortInfo sortInfo)
    {
        try {
            // A null message or an empty car id ends handling with no PLC reply. The mode and plat
            // type are set before the car id check, so they stay on the item either way.
            if (null == sortInfo) {
                return ;
            }

            sortInfo.setScannedMode("OBR");
            sortInfo.setScannedPlatType("AUTO");
            String carId = sortInfo.getCarId();
            if (null == carId || carId.equals("")) {
            	return ;
            }

            // Must run after the scanned mode and plat type are set, because those two values are
            // copied into the parked packet-on info before it is recorded.
            recordPackOnInfo(sortInfo);
            SortInfoManager.getInstance().addSortInfo(sortInfo);
            // 记录OBR扫码时间
            setSortInfoObrScanTime(sortInfo);

            byte[] sortResultBuffer = null;
            int errorCode = sortInfo.getErrorCodeSVR();
            if (errorCode == 4) {
                SortInfoManager.getInstance().doHandleMultiCode(sortInfo);
                printMultiBarcodeLog(sortInfo);
            } else if (errorCode == 3) {
            	SortInfoManager.getInstance().doHandleNoRead(sortInfo);
            } else if (errorCode == 18) {
            	SortInfoManager.getInstance().doHandleInvalidCode(sortInfo);
            } else {
                ICommand command = CommandCreator.getInstance().createCommand("WebSortInfoCmd", sortInfo);
                // A failed web request is logged with the barcode and the error code left on the
                // item, and the result is still handled and sent.
                Boolean res = WebCommandExecutor.getInstance().executeCmd(command);
                if (!res)
                {
                    printWebCmdErrorLog(sortInfo);
                }           	
            	SortInfoManager.getInstance().handleSortInfoResult(sortInfo);       	
            }
            // Built after every branch, so the PLC also gets a reply for multi-code, no-read and
            // invalid-code items.
            sortResultBuffer = SortProtocolCreator.getInstance().createSortCmdWithCarID(sortInfo);
            sendToPlcChannels(sortResultBuffer);
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "[SortInfoController.onSortInfoMessage] Handle Sort Info Error:" + e.getMessage());
        }
    }

    /**
     * Joins the barcodes with commas and no trailing comma; for example, [A, B, C] gives A,B,C,
     * and an empty list logs an empty WayBill.
     */
    private void printMultiBarcodeLog(SortInfo sortInfo)
    {
        String barcodes = "";
        List<String> barcodeList = sortInfo.getBarcodeList();
        for (int i = 0; i < barcodeList.size(); ++i)
        {
            if (i < barcodeList.size() - 1)
            {
                barcodes += barcodeList.get(i) + ",";
            }
            else
            {
                barcodes += barcodeList.get(i);
            }
        }

        LogUtil.LogError(logger, "[SortInfoController.printMultiBarcodeLog] WayBill : [" + barcodes + "] is multiBarcode.");
    }

    private void printWebCmdErrorLog(SortInfo sortInfo)
    {
        String barcode = sortInfo.getBarcode();
        LogUtil.LogError(logger, "[SortInfoProcess.printWebCmdErrorLog] billCode : [" + barcode + "] errorCode : [" + sortInfo.getErrorCodeSVR() + "]");
    }

    private void recordPackOnInfo(SortInfo sortInfo)
    {
        String carId = sortInfo.getCarId();

        // Entries come from JDPacketOnController for packet-ons whose mode is not
        // PACKET_ON_MODE_SCANNED; with no entry, the plat fields on the SortInfo are left as they
        // were.
        PacketOnInfo packetOnInfo = PlatManager.getInstance().getPacketOnInfo(carId);
        if (null != packetOnInfo)
        {
            sortInfo.setPlatId(packetOnInfo.getPlatId());
            sortInfo.setPlatMode(packetOnInfo.getPlatMode());
            packetOnInfo.setBarcode(sortInfo.getBarcode());
            packetOnInfo.setScannedMode(sortInfo.getScannedMode());
            packetOnInfo.setScannedPlatType(sortInfo.getScannedPlatType());

            // The entry is removed before recording, so a second sort info for the same car finds
            // nothing and records no second packet-on.
            PlatManager.getInstance().removePacketOnInfo(carId);
            ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOnCmd", packetOnInfo);
            SQLCommandExecutor.getInstance().executeCmd(command);
        }
    }

    private void sendToPlcChannels(byte[] sortResultBuffer) {
        try
        {
            Channel[] channels = FrameChannelManager.getInstance().getChannelList();
            // An exception on one channel leaves the loop and is logged, so the remaining channels
            // miss this reply.
            for (Channel tmpChannel : channels) {
                FrameChannelManager.getInstance().commitResponse(tmpChannel, sortResultBuffer, false);
            }
        } 
        catch (Exception e) 
        {
            LogUtil.LogError(logger, "[Method]:[sendToPlcChannels] ,[Message]:[Send sort result to plc channels error : " + e.getMessage() + "]");
        }
    }

    /**
     * 记录OBR扫码时间
     * @param sortInfo
     */
    private void setSortInfoObrScanTime(SortInfo sortInfo)
    {
        // One timestamp feeds both fields, so the Timestamp and its string form always agree.
        Timestamp obrScannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
        sortInfo.setTimestampScanned(obrScannedTime);
        sortInfo.setTimeScanned(obrScannedTime.toString());
    }
}
