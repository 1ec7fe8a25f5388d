/*
 * Handles the frame a PLC sends when a package is loaded onto a car at an induction platform. The
 * frame is echoed with its first two bytes rewritten. Car number, platform number, mode, barcode,
 * PLC id and weight are read, and the platform instance is found by platform number and channel
 * address. That platform's total count goes up, and mode-3 loads are handed to the platform's own
 * handler. A JSON summary is then pushed to every connected JSON client.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.framedecoder.FrameDecoderManager;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class PacketOnDecoder implements Decoder {
    public static final String NAME                 = "PacketOn";

    private static class PacketOnDecoderHolder {
        private static final PacketOnDecoder INSTANCE = new PacketOnDecoder();
    }

    protected static final Logger logger = Logger.getLogger(PacketOnDecoder.class);

    /**
     * Layout: car number is two bytes at 3, platform one byte at 5, mode one byte at 6, barcode
     * length at 7, and barcode text from 8. After the barcode come a PLC id length byte, the PLC
     * id and a two-byte weight.
     */
    private static final int    CAR_ID_POSITION     = 3;
    private static final int    PLAT_ID_POSITION    = 5;
    private static final int    PLAT_MODE_POSITION  = 6;
    private static final int    BARCODE_LEN_POSITION = 7;
    private static final int    BARCODE_POSITION    = 8;
    private static final int    PACKET_ON_MODE_SCANNED    = 3;

    public static PacketOnDecoder getDecoderInstance() {
        return PacketOnDecoderHolder.INSTANCE;
    }

    private PacketOnDecoder() {

    }

    @Override
    public void doDecode(Channel connection, Object message) {
        try {
            // The echo rewrites bytes 0 and 1 of this same array before parsing. Parsing reads
            // only from offset 3, so the rewrite does not change any decoded value.
            byte[] content = (byte[])message;
            //Echo the packet on record to plc
            sendPacketEchoToPlc(content, connection);
            
            // get car id
            int carIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, content);
            String carId = String.valueOf(carIdValue);

            // get plat id
            int platIdBinary = content[PLAT_ID_POSITION];
            String platId = String.valueOf(platIdBinary);
            
            // get plat mode
            int modeBinary = content[PLAT_MODE_POSITION];
            String mode = String.valueOf(modeBinary);
            
            // get barcode
            int barcodeLen = content[BARCODE_LEN_POSITION];
            String barcode = new String(content, BARCODE_POSITION, barcodeLen, StandardCharsets.UTF_8);

            //get plc id
            int plcIdLenPosition = BARCODE_POSITION + barcodeLen;
            // With a 13-byte barcode, the barcode spans 8..20, the PLC id length is at 21, and the
            // PLC id starts at 22. The weight follows at 22 + plcIdLen.
            int plcIdPosition = BARCODE_POSITION + barcodeLen + 1;
            int plcIdLen = (content[plcIdLenPosition]);

            //get weight
            float weight = (float)(FrameUtils.getInstance().getUnsignedShortBigEndian((plcIdLenPosition+1 + plcIdLen), content) / 100.0);

            //get plc id content
            String plcIdContent = new String(content, plcIdPosition,
                      plcIdLen, StandardCharsets.UTF_8);

            String plcAddress = FrameDecoderManager.getInstance().getIpAddressFromChannel(connection);
        	
            PlatInstance platInstance = PlatInstanceManager.getInstance().getPlatByMapIdAndAddress(platId, plcAddress);
            // An unknown platform stops here; the PLC was already echoed, but no count is kept and
            // no client is notified.
            if (null == platInstance) {
                return;
            }

            // The count rises for every frame from a known platform, whatever its mode.
            int totalSort = platInstance.getTotalSort() + 1;
            platInstance.setTotalSort(totalSort);
            String platNum = platInstance.getPlatId();

            // The platform handler gets the "<machine name>-<car number>" key used elsewhere for
            // stored sort info, while clients get the bare car number.
            String carIdContent = SorterParameter.getInstance().getPlcmachinename().get(plcAddress) + "-" + String.valueOf(carIdValue);
            
            // Only mode 3 goes on to sorting.
            if (modeBinary == PACKET_ON_MODE_SCANNED) {
                platInstance.handleSorterPacketOnMessage(platNum, barcode, carIdContent, mode, plcIdContent, 1, content, plcAddress, weight);
            } else {
                sendErrorPlatModeToPLC();
            }

            sendPacketOnInfoToClient(carId, platId, mode, barcode);
        } catch (Exception ex) {
            // Logged at level 3.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "PacketOn Decoder Error : exception info : "
                      + ex.getMessage(), 3));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    private void sendErrorPlatModeToPLC() {        
    }

    /**
     * Frames shorter than two bytes are not echoed. Otherwise bytes 0 and 1 become 2 and 1 in the
     * caller's array, and that array is sent back.
     */
    private void  sendPacketEchoToPlc(byte[] content, Channel channel)
    {
        if(content == null || content.length < 2)
            return;

        content[0] = 2;
        content[1] = 1;
        FrameChannelManager.getInstance().commitResponse(channel, content, false);
    }

    /**
     * The same JSON text, carrying ServiceName "PacketOnInfo", carId, platId and barcode, is
     * written to every channel JsonChannelManager lists. A failure stops the rest of the broadcast
     * and is logged.
     */
    private void sendPacketOnInfoToClient(String carId, String platId, String mode, String barcode)
    {
        try {
            JSONObject sortInfoObj = new JSONObject();
            sortInfoObj.put("ServiceName", "PacketOnInfo");
            sortInfoObj.put("carId", carId);
            sortInfoObj.put("platId", platId);
            sortInfoObj.put("barcode", barcode);
            String sortInfoStr = sortInfoObj.toString();
            for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
                JsonChannelManager.getInstance().commitResponse(channel, sortInfoStr.getBytes(), false);
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[PacketOnDecoder.sendPacketOnInfoToClient],[Packet on info send to remote logger error : " + ex.getMessage() + "]", 2));
        }

    }
}
