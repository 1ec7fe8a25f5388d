/*
 * Turns an emergency-stop frame into an EmergencyStopInfo and hands it to the
 * SortControllerManager singleton. doDecode reads seven single bytes at fixed offsets, copies them
 * into a new info object and passes it on, keeping no state between frames. One shared instance is
 * created lazily through a holder class. Any exception while decoding, such as a frame shorter
 * than eleven bytes, is logged instead of thrown.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.EmergencyStopInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class EmergencyStopDecoder implements Decoder{

    /**
     * The holder class is loaded, and the instance built, only on the first getDecoderInstance
     * call; JVM class initialisation makes that creation happen once even across threads.
     */
    private static class EmergencyStopDecoderHolder
    {
        private static final EmergencyStopDecoder INSTANCE = new EmergencyStopDecoder();
    }
    
    public static EmergencyStopDecoder getDecoderInstance(){
        return EmergencyStopDecoderHolder.INSTANCE;
    }
	
	protected static final Logger logger = Logger.getLogger(EmergencyStopDecoder.class);
	
    /**
     * The count sits at offset 4 and the six status bytes follow at offsets 5 through 10, so a
     * frame needs at least 11 bytes.
     */
    private final static int EMERGENCY_STOP_TOTAL = 4;
    private final static int EMERGENCY_STOP_PANEL_STATUS = EMERGENCY_STOP_TOTAL+1;
    private final static int EMERGENCY_STOP_ONE_STATUS = EMERGENCY_STOP_TOTAL+2;
    private final static int EMERGENCY_STOP_TWO_STATUS = EMERGENCY_STOP_TOTAL+3;
    private final static int EMERGENCY_STOP_THREE_STATUS = EMERGENCY_STOP_TOTAL+4;
    private final static int EMERGENCY_STOP_FOUR_STATUS = EMERGENCY_STOP_TOTAL+5;
    private final static int EMERGENCY_STOP_FIVE_STATUS = EMERGENCY_STOP_TOTAL+6;

	@Override
	public void doDecode(Channel connection, Object p_Message) {
        try{
            byte[] tUdpContent = (byte[])(byte[])p_Message;
            
            // Each byte is widened with its sign, so raw values 0x80 to 0xFF arrive as -128 to -1.
            final int stopTotal = tUdpContent[EMERGENCY_STOP_TOTAL];
            final int stopPanelStatus = tUdpContent[EMERGENCY_STOP_PANEL_STATUS];
            final int stopOneStatus = tUdpContent[EMERGENCY_STOP_ONE_STATUS];
            final int stopTwoStatus = tUdpContent[EMERGENCY_STOP_TWO_STATUS];
            final int stopThreeStatus = tUdpContent[EMERGENCY_STOP_THREE_STATUS];
            final int stopFourStatus = tUdpContent[EMERGENCY_STOP_FOUR_STATUS];
            final int stopFiveStatus = tUdpContent[EMERGENCY_STOP_FIVE_STATUS];
            
            EmergencyStopInfo emergencyStopInfo = new EmergencyStopInfo();
            emergencyStopInfo.setStopTotal(stopTotal);
            emergencyStopInfo.setStopPanelStatus(stopPanelStatus);
            emergencyStopInfo.setStopOneStatus(stopOneStatus);
            emergencyStopInfo.setStopTwoStatus(stopTwoStatus);
            emergencyStopInfo.setStopThreeStatus(stopThreeStatus);
            emergencyStopInfo.setStopFourStatus(stopFourStatus);
            emergencyStopInfo.setStopFiveStatus(stopFiveStatus);
            
            // A new info object is built per frame, so the manager can keep the reference without
            // later frames changing it.
            final SortControllerManager controllerManager = SortControllerManager.getInstance();
            controllerManager.onEmergencyStopMessage(emergencyStopInfo);
        }catch(Exception p_Ex){
            LogUtil.LogError(PacketOnDecoder.logger, "PacketOn Decoder Error : exception info : "+p_Ex.getMessage());
        }
	}

    public String getName() {
        return NAME;
    }

    public final static String NAME = "EmergencyStop";
}
