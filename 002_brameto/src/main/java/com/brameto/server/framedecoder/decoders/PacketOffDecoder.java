/*
 * Handles command 8 frames. It maps the sender IP to a sorter and builds a tray code from that
 * sorter's pipeline and the car number. It then completes the pending SortInfo for that tray with
 * the slot, PLC error code, slot district, turn number and time. The record goes to
 * SortControllerManager and the frame is echoed to the PLC. Once the record is found, the finally
 * block removes it from SortInfoManager whether or not those later steps succeed.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.data.CrossSorterInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;

import java.net.InetSocketAddress;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketOffDecoder
    implements Decoder
{
    protected static final Logger logger = Logger.getLogger(PacketOffDecoder.class);
    
    public static final String NAME = "PacketOff";
    /**
     * Zero-based frame layout: car id as a big-endian short at 3 and 4, slot id likewise at 8 and
     * 9, error code at 10, PLC id length at 11, PLC id from 12, then one turn-number byte right
     * after the id. For example, a length byte of 5 puts the id at 12 to 16 and the turn number at
     * 17.
     */
    private static final int DROPPED_CAR_ID_POSITION = 3;
    private static final int DROPPED_SLOT_ID_POSITION = 8;
    private static final int DROPPED_ERROR_CODE_POSITION = 10;
    private static final int DROPPED_PLC_ID_LEN_POSITION = 11;
    private static final int DROPPED_PLC_ID_POSITION = 12;
    
    public static PacketOffDecoder getDecoderInstance()
    {
        return PacketOffDecoderHolder.INSTANCE;
    }
    
    private static class PacketOffDecoderHolder
    {
        private static final PacketOffDecoder INSTANCE = new PacketOffDecoder();
    }
    
    private PacketOffDecoder()
    {
    }
    
    @Override
    public void doDecode(Channel channel, Object message)
    {
        byte[] content = (byte[]) message;

        InetSocketAddress socketAddress = (InetSocketAddress) channel.getRemoteAddress();
        String clientIP = socketAddress.getAddress().getHostAddress();
        CrossSorterInfo crossSorterInfo = SorterManager.getInstance().getCrossSorterByIP(clientIP);
        if (crossSorterInfo == null)
        {
            LogUtil.LogDebug(logger, "[PacketOffDecoder]: IP not found!  --" + clientIP);
            return;
        }

        int carIdBinary = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_CAR_ID_POSITION, content);
        // The decimal text of the car number, combined with the pipeline, forms the key looked up
        // in SortInfoManager below.
        String carId = String.valueOf(carIdBinary);

        String trayCode = SortProtocolCreator.getInstance()
            .createTrayCode(crossSorterInfo.getSorterPipeline(), carId);

        int droppedSlotId = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_SLOT_ID_POSITION, content);
        String droppedSlotIdKey = String.valueOf(droppedSlotId);
        int droppedErrorCode = content[DROPPED_ERROR_CODE_POSITION];

        SortInfo sortInfo = SortInfoManager.getInstance().getSortInfo(trayCode);
        // With no pending record for this tray, the frame is dropped with no echo to the PLC and
        // nothing is removed.
        if (sortInfo == null)
        {
            return;
        }
        sortInfo.setDroppedSlotId(droppedSlotId);
        sortInfo.setErrorCodePLC(droppedErrorCode);
        // A slot id unknown to SlotManager leaves the district as it was.
        SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(droppedSlotIdKey);
        if (slotInfo != null)
        {
            sortInfo.setSlotDistrict(slotInfo.getSlotDistrict());
        }

        // Everything from here to the echo is guarded. On failure the record is not handed on and
        // no echo is sent, but finally still removes it.
        try
        {
            // Signed byte. A negative length, or one that runs past the end of the frame, makes
            // the String constructor throw into the catch below.
            int plcIdLen = content[DROPPED_PLC_ID_LEN_POSITION];
            String plcId = new String(content, DROPPED_PLC_ID_POSITION, plcIdLen, "UTF-8");
            if (!plcId.equals(sortInfo.getPlcId()))
            {
            }
            int turnNumber = content[DROPPED_PLC_ID_POSITION + plcIdLen];
            Timestamp droppedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            sortInfo.setTimestampPacketOff(droppedTime);
            sortInfo.setTimePacketOff(droppedTime.toString());
            sortInfo.setTurnNumber(turnNumber);

            // Handed on before the echo, so the PLC is acknowledged only after
            // SortControllerManager takes the record without throwing.
            SortControllerManager.getInstance().onPacketOffMessage(sortInfo);

            SortProtocolCreator.getInstance().sendContentEchoToPLC(content, channel);

        }
        catch (Exception ex)
        {
            LogUtil.LogError(logger, "Catch an exception in PacketOffCode:" + ex.getMessage());
            
        }
        finally
        {
            // Runs for every found record, success or not, so a tray code is not left pending
            // after its packet-off frame.
            SortInfoManager.getInstance().removeSortInfo(trayCode);
        }
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }
}
