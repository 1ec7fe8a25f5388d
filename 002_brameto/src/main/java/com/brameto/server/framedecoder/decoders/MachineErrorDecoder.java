/*
 * Reads a machine-state code from the fourth byte of a frame and stores a matching status text in
 * the shared SorterParams. The manager dispatches command 2 here. Codes 1 to 5 map to fixed texts
 * and any other value sets "none". No reply is sent, and any exception, such as one from a frame
 * shorter than four bytes, is logged and swallowed.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SorterParams;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class MachineErrorDecoder
    implements Decoder
{
    protected static final Logger logger = Logger.getLogger(MachineErrorDecoder.class);
    
    private static class MachineErrorDecoderHolder
    {
        private static MachineErrorDecoder INSTANCE = new MachineErrorDecoder();
    }
    
    public static MachineErrorDecoder getInstance()
    {
        return MachineErrorDecoderHolder.INSTANCE;
    }
    
    /**
     * Zero-based index, so the state is the byte after the two header bytes and the command byte.
     */
    private static final int MACHINE_STATUS_POSITION = 3;
    
    private static final int MACHINE_STARTED = 1;
    private static final int MACHINE_STOPPED = 2;
    private static final int MACHINE_PAUSE = 3;
    private static final int MACHINE_WAIT = 4;
    private static final int MACHINE_RUNNING = 5;
    
    public static final String NAME = "MachineError";
    
    private MachineErrorDecoder()
    {
    }
    
    @Override
    public void doDecode(Channel channel, Object message)
    {
        try
        {
            byte[] content = (byte[]) message;
            
            // The byte is signed, so a value of 0x80 or above becomes negative and falls to the
            // default case.
            int machineStatus = content[MACHINE_STATUS_POSITION];
            switch (machineStatus)
            {
                case MACHINE_STARTED:
                    SorterParams.getInstance().setMachineStatus("starting");
                    break;
                case MACHINE_STOPPED:
                    SorterParams.getInstance().setMachineStatus("stopping");
                    break;
                // A pause is stored as "stopping", the same text as a stop, so readers of
                // SorterParams cannot tell the two apart.
                case MACHINE_PAUSE:
                    SorterParams.getInstance().setMachineStatus("stopping");
                    break;
                case MACHINE_WAIT:
                    SorterParams.getInstance().setMachineStatus("waiting");
                    break;
                case MACHINE_RUNNING:
                    SorterParams.getInstance().setMachineStatus("running");
                    break;
                default:
                    SorterParams.getInstance().setMachineStatus("none");
                    break;
            }
        }
        catch (Exception ex)
        {
            LogUtil.LogError(logger, "MachineStatus Decode Catch Exception : " + ex.getMessage());
        }
    }
    
    @Override
    public String getName()
    {
        return null;
    }
    
}
