/*
 * Parses a packet-on frame into a PacketOnInfo and hands it to
 * SortControllerManager.onPacketOnMessage. Fixed fields come first, followed by two
 * length-prefixed strings, so the PLC id offset depends on the barcode length. The worker number
 * is always "none", and the raw frame is attached to the info. Failures are logged and the frame
 * is dropped.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.PacketOnInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketOnDecoder implements Decoder{
    
    private static class PacketOnDecoderHolder
    {
        private static final PacketOnDecoder INSTANCE = new PacketOnDecoder();
    }

    public static PacketOnDecoder getDecoderInstance(){
        return PacketOnDecoderHolder.INSTANCE;
    }
	
	protected static final Logger logger = Logger.getLogger(PacketOnDecoder.class);
	
    /**
     * The car id takes bytes 3-4, so the plat id sits at 5, the mode at 6, the barcode length at 7
     * and the barcode from 8.
     */
    private final static int CAR_ID_POSITION = 3;
    private final static int PLAT_ID_POSITION = CAR_ID_POSITION+2;
    private final static int PLAT_MODE_POSITION = PLAT_ID_POSITION+1;
    private final static int BARCODE_LEN_POSITION = PLAT_MODE_POSITION+1;
    private final static int BARCODE_POSITION = BARCODE_LEN_POSITION+1;
    
    private PacketOnDecoder(){}

	@Override
	public void doDecode(Channel p_Connection, Object p_Message) {
        try{
            byte[] tUdpContent = (byte[])(byte[])p_Message;
            
            final int carIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, tUdpContent);
            final String carId = String.valueOf(carIdValue);
            final int platIdValue = tUdpContent[PLAT_ID_POSITION];
            final String platId = String.valueOf(platIdValue);
            final int platModeValue = tUdpContent[PLAT_MODE_POSITION];
            final String platMode = String.valueOf(platModeValue);
            
            // Lengths are signed bytes; a length above 127 reads as negative and the String
            // constructor throws, which the catch logs.
            final int barcodeLen = tUdpContent[BARCODE_LEN_POSITION];
            // A zero length gives the text "none-barcode" and reads no bytes; the PLC id length
            // then sits at offset 8.
            String barcode = "none-barcode";
            if(barcodeLen != 0){
            	barcode = new String(tUdpContent, BARCODE_POSITION, barcodeLen, "UTF-8");
            }
            
            // Example: barcode length 10 puts the barcode at bytes 8-17, the PLC id length at 18
            // and the PLC id from 19.
            final int plcIdLenPosition = BARCODE_POSITION + barcodeLen;
            final int plcIdPosition = BARCODE_POSITION + barcodeLen + 1;
            final int plcIdLen = tUdpContent[plcIdLenPosition];
            final String plcId = new String(tUdpContent, plcIdPosition, plcIdLen, "UTF-8");
            
            PacketOnInfo packetOnInfo = new PacketOnInfo();
            packetOnInfo.setCarId(carId);
            packetOnInfo.setPlatId(platId);
            packetOnInfo.setPlatMode(platMode);
            // The mode is stored both as its string and as its number.
            packetOnInfo.setPlatModeValue(platModeValue);
            packetOnInfo.setWorkerNo("none");
            packetOnInfo.setPlcId(plcId);
            packetOnInfo.setBarcode(barcode);
            packetOnInfo.setContent(tUdpContent);
            
            final SortControllerManager controllerManager = SortControllerManager.getInstance();
            controllerManager.onPacketOnMessage(packetOnInfo);
        }catch(Exception p_Ex){
            LogUtil.LogError(logger, "PacketOn Decoder Error : exception info : "+p_Ex.getMessage());
        }
	}

    public String getName() {
        return NAME;
    }
    
    public final static String NAME = "PacketOn";
}
