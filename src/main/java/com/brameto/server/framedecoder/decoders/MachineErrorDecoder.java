/*
 * Maps the status byte at offset 3 of a machine frame to a text status and stores it with
 * SorterParams.setMachineStatus. Codes 1 to 5 map to "starting", "stopping", "stopping", "waiting"
 * and "running", and any other value becomes "none". Exceptions are logged and the frame is
 * dropped.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SorterParams;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class MachineErrorDecoder implements Decoder {
	
	private static class MachineErrorDecoderHolder
    {
		private static MachineErrorDecoder INSTANCE = new MachineErrorDecoder();
    }

    public static MachineErrorDecoder getInstance(){
        return MachineErrorDecoderHolder.INSTANCE;
    }
	
	protected static final Logger logger = Logger.getLogger(MachineErrorDecoder.class);
	
    /**
     * Frames must be at least 4 bytes long; shorter ones throw inside the try and are only logged.
     */
    private final static int MACHINE_STATUS_POSITION = 3;
	
    private final static int MECHINE_STARTED = 1;
    private final static int MECHINE_STOPPED = 2;
    private final static int MECHINE_PAUSE = 3;
    private final static int MECHINE_WAIT = 4;
    private final static int MECHINE_RUNNING = 5;
    
    private MachineErrorDecoder(){}

	@Override
	public void doDecode(Channel p_Channel, Object p_Message) {
		try{
            byte[] tMesContent = (byte[])(byte[])p_Message;
            final int machineStatus = tMesContent[MACHINE_STATUS_POSITION];
            // Codes 2 and 3 both yield "stopping", so a reader of the status cannot tell them
            // apart. The byte is signed, so values above 127 arrive negative and take the default.
            switch(machineStatus){
            
            case MECHINE_STARTED:
            	SorterParams.getInstance().setMachineStatus("starting");
            	break;
            case MECHINE_STOPPED:
            	SorterParams.getInstance().setMachineStatus("stopping");
            	break;
            case MECHINE_PAUSE:
            	SorterParams.getInstance().setMachineStatus("stopping");
            	break;
            case MECHINE_WAIT:
            	SorterParams.getInstance().setMachineStatus("waiting");
            	break;
            case MECHINE_RUNNING:
            	SorterParams.getInstance().setMachineStatus("running");
            	break;
            default:
            	SorterParams.getInstance().setMachineStatus("none");
            	break;
            }
            
    	}catch(Exception p_Ex){
    		LogUtil.LogError(logger, "MachineStatus Decode Catch Exception : "+p_Ex.getMessage());
    	}
	}

	@Override
	public String getName() {
		return null;
	}

}
