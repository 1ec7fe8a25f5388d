/*
 * Processes a sort info message for a parcel on a carrier. It tags the parcel as automatically
 * scanned and saves any pending packet-on record for its car. It registers the parcel, then
 * resolves the sort result, either through no-read handling or a web sort code lookup. It
 * broadcasts the resulting sort command to every connected PLC channel, and it queues a video
 * coding task when the parcel needs one.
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
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.ISortInfoController;

import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * 
 * <p>
 * 处理SORT_INFO的消息
 * </p>
 * 
 * 
 */
public class DepponSortInfoController implements ISortInfoController {

    private static final Logger logger = Logger.getLogger(DepponSortInfoController.class);

    /**
     * Order matters: scan mode and plat type are set before recordPackOnInfo copies them, and the
     * sort command is built only after the result is settled.
     */
    @Override
    public void onSortInfoMessage(SortInfo sortInfo) {
        try {
            if (sortInfo == null) {
                return;
            }

            sortInfo.setScannedMode("OBR");
            sortInfo.setScannedPlatType("AUTO");

            String carId = sortInfo.getCarId();
            // A missing or empty car id drops the message before any record, registration or PLC
            // command.
            if(carId == null || carId.equals(""))
            {
                return;
            }

            // Record PacketOn
            recordPackOnInfo(sortInfo);

            // The parcel is added to SortInfoManager before the scan time is stamped, so the
            // manager holds the same object that is updated later.
            SortInfoManager.getInstance().addSortInfo(sortInfo);

            setSortInfoObrScanTime(sortInfo);

            byte[] sortResultBuffer = null;

            int errorCode = sortInfo.getErrorCodeSVR();
            // The SVR code is saved before the handling below, which may replace the working error
            // code.
            sortInfo.setOriginalErrorCode(errorCode); // 记录原始SVR返回的错误码。
            // Code 3 skips the web lookup, and video coding is flagged only from the sorter
            // setting.
            if (errorCode == 3) {
                // Handle No Read; with video coding in use, the parcel is also sent to a video client.
                SortInfoManager.getInstance().doHandleNoRead(sortInfo);
                sortInfo.setIsNeedVideoCoding(SorterParams.getInstance().getIsUseVC());
            } else {
                ICommand command = CommandCreator.getInstance().createCommand(
                        "WebSortCodeCmd", sortInfo);

                Boolean res = WebCommandExecutor.getInstance().executeCmd(command);
                // A failed web lookup is only logged, and the result is still handled and a sort
                // command still sent.
                if (!res) {
                    printWebCmdErrorLog(sortInfo);
                }

                // 处理从Web取到的信息...
                SortInfoManager.getInstance().handleSortInfoResult(sortInfo);
            }

            // Both branches reach this line, so every accepted parcel gets a sort command built
            // from its final state.
            sortResultBuffer = SortProtocolCreator.getInstance().createSortCmdWithCarID(sortInfo);

            sendToPlcChannels(sortResultBuffer);

            // A value above zero assigns a video coding task only after the PLC has been sent the
            // sort command.
            if (sortInfo.getIsNeedVideoCoding() > 0) {
                handleVideoCodePro(sortInfo);
            }

        } catch (Exception ex) {
            LogUtil.LogError(logger, "[SortInfoController.onSortInfoMessage] Handle Sort Info Error:" + ex.getMessage());
        }
    }

    /**
     * Joins barcodes with commas and no trailing separator, so ["A","B","C"] gives "A,B,C" and an
     * empty list gives "".
     */
    private void printMultiBarcodeLog(SortInfo sortInfo) {
        String barcodes = "";
        List<String> barcodeList = sortInfo.getBarcodeList();
        for (int i = 0; i < barcodeList.size(); i++) {
            if (i < barcodeList.size() - 1) {
                barcodes += barcodeList.get(i) + ",";
            } else {
                barcodes += barcodeList.get(i);
            }
        }

        LogUtil.LogError(logger, "[SortInfoController.printMultiBarcodeLog] WayBill : [" + barcodes
                + "] is multiBarcode.");
    }

    /**
     * 打印Web命令执行失败的错误日志。
     * 
     * @param sortInfo
     */
    private void printWebCmdErrorLog(SortInfo sortInfo) {
        // Logs the barcode with the SVR error code, not the original code saved earlier.
        String barcode = sortInfo.getBarcode();
        LogUtil.LogError(logger, "[SortInfoProcess.printWebCmdErrorLog] billCode : [" + barcode
                + "] errorCode : [" + sortInfo.getErrorCodeSVR() + "]");
    }

    /**
     * 记录上包信息
     * 
     * @param sortInfo
     */
    private void recordPackOnInfo(SortInfo sortInfo) {
        // The lookup is by car id. When found, plat id and mode flow into the sort info and
        // barcode and scan fields flow into the packet-on record. The entry is removed before
        // saving, so a later sort info for the same car finds nothing and records nothing.
        String carId = sortInfo.getCarId();
        PacketOnInfo packetOnInfo = PlatManager.getInstance().getPacketOnInfo(carId);
        if (packetOnInfo != null) {
            sortInfo.setPlatId(packetOnInfo.getPlatId());
            sortInfo.setPlatMode(packetOnInfo.getPlatMode());

            packetOnInfo.setBarcode(sortInfo.getBarcode());
            packetOnInfo.setScannedMode(sortInfo.getScannedMode());
            packetOnInfo.setScannedPlatType(sortInfo.getScannedPlatType());

            PlatManager.getInstance().removePacketOnInfo(carId);

            ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOnCmd",
                    packetOnInfo);
            // The insert result is ignored, and the entry is already removed even if the insert
            // fails.
            SQLCommandExecutor.getInstance().executeCmd(command);
        }
    }

    /**
     * The same buffer goes to every channel in the list. An exception stops the loop, so the
     * remaining channels get no command.
     */
    private void sendToPlcChannels(byte[] sortResultBuffer) {
        try {
            Channel[] channels = FrameChannelManager.getInstance().getChannelList();
            Channel tmpChannel = null;
            for (int i = 0; i < channels.length; i++) {
                tmpChannel = channels[i];
                FrameChannelManager.getInstance()
                        .commitResponse(tmpChannel, sortResultBuffer, false);
            }
        } catch (Exception ex) {
            LogUtil.LogError(logger, "[Method]:[sendToPlcChannels] "
                    + ",[Message]:[Send sort result to plc channels error : " + ex.getMessage()
                    + "]");
        }
    }

    /**
     * 设置扫描时间。
     * 
     * @param sortInfo
     */
    private void setSortInfoObrScanTime(SortInfo sortInfo) {
        // One timestamp fills both scan fields, so the Timestamp and its string form always match.
        Timestamp obrScannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
        sortInfo.setTimestampScanned(obrScannedTime);
        sortInfo.setTimeScanned(obrScannedTime.toString());
    }

    // 分配视频补码任务
    private void handleVideoCodePro(SortInfo sortInfo) {
        SortInfoManager.getInstance().taskAssign(sortInfo);
    }

}
