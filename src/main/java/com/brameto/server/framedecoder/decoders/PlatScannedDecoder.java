/*
 * Decodes a barcode-scanned frame from a platform, builds a JSON command tagged as PLC-scanned and
 * AUTO, and passes it with the channel to the matching PlatInstance from PlatManager. Frames for
 * unknown platform ids are dropped silently, and errors are logged.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class PlatScannedDecoder implements Decoder{

    private static class DecoderHolder
    {
        private static final PlatScannedDecoder INSTANCE = new PlatScannedDecoder();
    }

    public static PlatScannedDecoder getInstance(){
        return DecoderHolder.INSTANCE;
    }
	
	protected static final Logger logger = Logger.getLogger(PlatScannedDecoder.class);
	
    /**
     * Platform id at 3, mode at 4, barcode length at 5 and barcode from 6; the PLC id length byte
     * follows the barcode.
     */
    private final static int PLAT_ID_POSITION = 3;
    private final static int PLAT_MODE_POSITION = 4;
    private final static int BARCODE_LEN_POSITION = 5;
    private final static int BARCODE_POSITION = 6;
    
    private PlatScannedDecoder(){}

	@Override
	public void doDecode(Channel p_Channel, Object p_Message) {
        try{
            byte[] tMesContent = (byte[]) p_Message;
            final int tPlatIdValue = tMesContent[PLAT_ID_POSITION];
            final String tPlatId = String.valueOf(tPlatIdValue);
            final int tPlatModeValue = tMesContent[PLAT_MODE_POSITION];
            final String tPlatMode = String.valueOf(tPlatModeValue);
            
            final int tBarcodeLen = tMesContent[BARCODE_LEN_POSITION];
            // Unlike the packet-on frame, a zero length here gives an empty barcode string rather
            // than a placeholder.
            String tBarcode = new String(tMesContent, BARCODE_POSITION, tBarcodeLen, "UTF-8");
            
            // Example: barcode length 4 fills bytes 6-9, the PLC id length is byte 10 and the PLC
            // id starts at 11.
            final int plcIdLenPosition = BARCODE_POSITION + tBarcodeLen;
            final int plcIdPosition = BARCODE_POSITION + tBarcodeLen + 1;
            final int plcIdLen = tMesContent[plcIdLenPosition];
            final String plcId = new String(tMesContent, plcIdPosition, plcIdLen, "UTF-8");
            
            JSONObject scannedObj = new JSONObject();
            // The id and mode go in as strings made from the signed byte values.
            scannedObj.put("platId", tPlatId);
            scannedObj.put("platMode", tPlatMode);
            scannedObj.put("barcode", tBarcode);
            scannedObj.put("plcId", plcId);
            scannedObj.put("scannedMode", "PLC");
            scannedObj.put("scannedPlatType", "AUTO");
            
            final PlatManager platManager = PlatManager.getInstance();
            final PlatInstance plat = platManager.getPlatById(tPlatId);

            // The channel the frame arrived on is passed along with the JSON.
            if(plat != null)
                plat.handleScannedCommand(p_Channel, scannedObj);
        }catch(Exception p_Ex){
            LogUtil.LogError(logger, "Plat Scanned Decode Catch Exception : "+p_Ex.getMessage());
        }
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	public final static String NAME = "PlatScanned";
}
