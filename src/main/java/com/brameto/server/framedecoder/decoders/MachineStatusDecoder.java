/*
 * Decodes machine status frames from the PLC into the shared SorterParams status text and
 * heartbeat time, and also holds a concurrent map from channels to MachineInfo for keep-alive
 * tracking. doDecode reads the status byte at offset 3 and sets the matching text. For the running
 * code it first asks renewMachineStatus to persist "runStatus" through a RenewBasicConfigCmd. The
 * heartbeat time is refreshed after each frame that decodes without an exception. A single
 * instance comes from a holder class, and both static accessors return it.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.BasicConfig;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.components.data.MachineOps;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class MachineStatusDecoder implements Decoder {
	
	private static class MachineStatusDecoderHolder
    {
		private static MachineStatusDecoder INSTANCE = new MachineStatusDecoder();
    }

    public static MachineStatusDecoder getInstance(){
        return MachineStatusDecoderHolder.INSTANCE;
    }

	public static MachineStatusDecoder getMachineStatusDecoder() {
		return MachineStatusDecoderHolder.INSTANCE;
	}

	/**
	 * PLC links being watched for keep-alive (Yunda, 001), keyed by their channel.
	 */
	private final ConcurrentHashMap<Channel, MachineInfo> keepAliveChannels = new ConcurrentHashMap<>();

	/**
	 * Returns the live map, not a copy, so changes made by callers are seen by every user of this
	 * decoder.
	 */
	public ConcurrentHashMap<Channel, MachineInfo> getKeepAliveChannels() {
		return keepAliveChannels;
	}

	/**
	 * Stores the machine under its channel, replacing the entry of that channel.
	 */
	public void restoreMachineStatus(MachineInfo machineInfo) {
		// ConcurrentHashMap rejects null keys, so a MachineInfo with no connection throws
		// NullPointerException here.
		keepAliveChannels.put(machineInfo.getConnection(), machineInfo);
	}
	
	protected static final Logger logger = Logger.getLogger(MachineStatusDecoder.class);
	
    private final static int MACHINE_STATUS_POSITION = 3;
	
    private final static int MECHINE_STARTED = 1;
    private final static int MECHINE_STOPPED = 2;
    private final static int MECHINE_PAUSE = 3;
    private final static int MECHINE_WAIT = 4;
    private final static int MECHINE_RUNNING = 5;
    private final static int MECHINE_STARTING = 6;
    
    private MachineStatusDecoder(){}

	@Override
	public void doDecode(Channel p_Channel, Object p_Message) {
		try{
            byte[] tMesContent = (byte[])(byte[])p_Message;
            final int machineStatus = tMesContent[MACHINE_STATUS_POSITION];
            // Codes: 1 "started", 2 "stopped", 3 "pause", 4 "wait", 5 "running", 6 "starting",
            // anything else "none"; for example, a byte of 7 sets "none".
            switch(machineStatus){
            
            case MECHINE_STARTED:
            	SorterParams.getInstance().setMachineStatus("started");
            	break;
            case MECHINE_STOPPED:
            	SorterParams.getInstance().setMachineStatus("stopped");
            	break;
            case MECHINE_PAUSE:
            	SorterParams.getInstance().setMachineStatus("pause");
            	break;
            case MECHINE_WAIT:
            	SorterParams.getInstance().setMachineStatus("wait");
            	break;
            // Running goes through renewMachineStatus, which writes the database row but does not
            // call setMachineStatus itself. The in-memory status is set to "running" afterwards,
            // so the early return in renewMachineStatus triggers on repeated running frames.
            case MECHINE_RUNNING:
            	renewMachineStatus("running");
            	SorterParams.getInstance().setMachineStatus("running");
            	break;
            case MECHINE_STARTING:
            	SorterParams.getInstance().setMachineStatus("starting");
            	break;
            default:
            	SorterParams.getInstance().setMachineStatus("none");
            	break;
            }
            // Runs after the switch for every frame that gets this far, including unknown codes,
            // but not for a frame shorter than 4 bytes, since the exception skips it.
            SorterParams.getInstance().setRecvHeartBeatTime(System.currentTimeMillis());
    	}catch(Exception p_Ex){
    		LogUtil.LogError(logger, "MachineStatus Decode Catch Exception : "+p_Ex.getMessage());
    	}
	}

	@Override
	public String getName() {
		return null;
	}
	
	/**
	 * Builds a MachineOps record with worker "none" and runs a RecordMachineOpsCmd through the SQL
	 * executor; any failure is logged and swallowed so the caller carries on.
	 */
	private void recordMachineAction(int opsType, String opsDesc){
    	try{
    		MachineOps machineOps = new MachineOps();
			machineOps.setWorkerNo("none");
			machineOps.setOpsType(opsType);
			machineOps.setOpsDesc(opsDesc);
			ICommand cmd = CommandCreator.getInstance().createCommand("RecordMachineOpsCmd", machineOps);
			SQLCommandExecutor.getInstance().executeCmd(cmd);
    	}catch(Exception p_Ex){
    		LogUtil.LogError(logger, "Record machine action catch exception : "+p_Ex.getMessage());
    	}
	}
	
	private void renewMachineStatus(String status){
		
		// The check reads the status before doDecode overwrites it. For frames wait, running,
		// running, the first running frame finds "wait" and writes the row, and the second finds
		// "running" and returns.
		String currentStatus = SorterParams.getInstance().getMachineStatus();
		if(currentStatus.equals("running") && status.equals("running"))
			return;
		// update db
		BasicConfig config = new BasicConfig();
		config.setBasicKey("runStatus");
		config.setBasicValue(status);
		final ICommand cmd = CommandCreator.getInstance().createCommand("RenewBasicConfigCmd", config);
		SQLCommandExecutor.getInstance().executeCmd(cmd);
	}

}
