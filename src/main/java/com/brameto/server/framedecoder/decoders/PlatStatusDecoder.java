/*
 * Reads the platform id, mode and status bytes from a status frame and sets the mode and status on
 * the matching PlatInstance. Unknown platforms are ignored, and decode errors are logged.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PlatStatusDecoder implements Decoder {

    private static class DecoderHolder
    {
        private static final PlatStatusDecoder INSTANCE = new PlatStatusDecoder();
    }

    public static PlatStatusDecoder getInstance(){
        return DecoderHolder.INSTANCE;
    }
	
	protected static final Logger logger = Logger.getLogger(PlatStatusDecoder.class);
	
    /**
     * These are three single bytes at offsets 3, 4 and 5, so a frame needs at least 6 bytes.
     */
    private final static int PLAT_ID_POSITION = 3;
    private final static int PLAT_MODE_POSITION = 4;
    private final static int PLAT_STATUS_POSITION = 5;
    
    private PlatStatusDecoder(){}

	@Override
	public void doDecode(Channel p_Channel, Object p_Message) {
        try{
            byte[] tMesContent = (byte[]) p_Message;
            final int tPlatIdValue = tMesContent[PLAT_ID_POSITION];
            // The platform is looked up by the decimal text of the byte; for example, byte 2 finds
            // platform "2".
            final String tPlatId = String.valueOf(tPlatIdValue);
            // Unlike the id, the mode and status are passed on as signed ints, not strings.
            final int tPlatMode = tMesContent[PLAT_MODE_POSITION];
            final int tPlatStatus = tMesContent[PLAT_STATUS_POSITION];
            
            final PlatManager platManager = PlatManager.getInstance();
            final PlatInstance plat = platManager.getPlatById(tPlatId);

            if(plat != null){
                plat.setPlatMode(tPlatMode);
                plat.setPlatStatus(tPlatStatus);
            }
        }catch(Exception p_Ex){
            LogUtil.LogError(logger, "Plat Scanned Decode Catch Exception : "+p_Ex.getMessage());
        }
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	public final static String NAME = "PlatStatus";
}
