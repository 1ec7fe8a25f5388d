/*
 * Handles a packet-on message reported for a car at a plat. When the plat mode value equals
 * PACKET_ON_MODE_SCANNED, the info goes to the matching PlatInstance and is recorded through the
 * SQL executor. Otherwise it is parked in PlatManager under the car id, where
 * JDSortInfoController.recordPackOnInfo later completes and records it. In both cases the car,
 * plat, mode and barcode are then broadcast as JSON to every JSON channel, and the raw message
 * bytes are echoed to the PLC.
 */
package com.brameto.server.controllers.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.controllers.IPacketOnController;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class JDPacketOnController implements IPacketOnController
{
    private static final Logger logger = Logger.getLogger(JDPacketOnController.class);
    /**
     * Mode value that routes a packet-on straight to its PlatInstance; every other value is stored
     * by car id instead.
     */
    private static final int PACKET_ON_MODE_SCANNED = 3;

    @Override
    public void onPacketOnMessage(PacketOnInfo packetOnInfo)
    {
        try
        {
            int modeBinary = packetOnInfo.getPlatModeValue();
            String platId = packetOnInfo.getPlatId();
            String carId = packetOnInfo.getCarId();
            String barcode = packetOnInfo.getBarcode();
            String mode = packetOnInfo.getPlatMode();
            byte[] content = packetOnInfo.getContent();

            if (modeBinary == PACKET_ON_MODE_SCANNED)
            {
                PlatInstance platInstance = PlatManager.getInstance().getPlatById(platId);
        		// An unknown plat id ends handling here, so neither the client broadcast nor the
        		// PLC echo is sent for this message.
        		if (null == platInstance) {
        			return;
        		}
                platInstance.handlePacketOnCommand(packetOnInfo);
                restorePacketOnInfo(packetOnInfo);
            }
            else
            {
                // Stays stored until a sort info for the same car id arrives and recordPackOnInfo
                // fills in the barcode, removes the entry and records it.
                PlatManager.getInstance().addPacketOnInfo(carId, packetOnInfo);
            }

            sendPacketOnInfoToClient(carId, platId, mode, barcode);
            sendPacketEchoToPlc(content);
        }
        catch (Exception e)
        {
            LogUtil.LogError(logger, "Handle JD Packet On Message In JDPacketOn Handler Error -- Exception : " + e);
        }
    }

    private void restorePacketOnInfo(PacketOnInfo packetOnInfo) {
        // The SQL executor's result is ignored, so a failed record is neither retried nor queued
        // here.
        ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOnCmd", packetOnInfo);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }

    /**
     * 发送包载确认信息到PLC
     * @param content
     */
    private void sendPacketEchoToPlc(byte[] content) {
        SortProtocolCreator.getInstance().sendContentEchoToPLC(content);
    }

    private void sendPacketOnInfoToClient(String carId, String platId, String mode, String barcode) {
        try
        {
            JSONObject sortInfoObj = new JSONObject();
            // ServiceName tells the receiving client which message this is; the other keys carry
            // the PacketOnInfo fields unchanged, and the text is sent in the platform default
            // charset.
            sortInfoObj.put("ServiceName", "PacketOnInfo");
            sortInfoObj.put("carId", carId);
            sortInfoObj.put("platId", platId);
            sortInfoObj.put("platMode", mode);
            sortInfoObj.put("barcode", barcode);
            String sortInfoStr = sortInfoObj.toString();

            // An exception while sending to one channel leaves the loop and is logged, so later
            // channels miss this message.
            for (Channel channel :JsonChannelManager.getInstance().getChannelList())
            {
                JsonChannelManager.getInstance().commitResponse(channel, sortInfoStr.getBytes(), false);
            }
        } catch (Exception e) {
            LogUtil.LogError(logger, "[JDPacketOnController.sendPacketOnInfoToClient],[Packet on info send to remote logger error : "
                    + e.getMessage() + "]");
        }
    }
}
