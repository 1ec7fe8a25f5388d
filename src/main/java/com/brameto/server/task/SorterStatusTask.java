/*
 * Runs as a background thread that, every two seconds, reloads the basic machine configuration,
 * pushes machine parameters and slot lock status to every frame channel, and then checks the
 * heartbeat. If no heartbeat has been recorded for a minute, it sends a fixed error frame to every
 * channel and resets the heartbeat time. The two send steps catch their own exceptions, so a
 * failure there does not stop the pass. An exception from reloadBasicConfig or checkMachineActive
 * skips the rest of the pass, including the sleep, so the next pass starts at once.
 */
package com.brameto.server.task;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SorterStatusTask extends Thread {
	
	private static final Logger logger = Logger.getLogger(SorterStatusTask.class);
	
	/**
	 * 1000 * 60 = 60,000 ms, so one full minute without a heartbeat is the limit.
	 */
	private static final long MACHINE_IN_ACTIVE_TIME = 1000 * 60;
	
	/**
	 * Pause in milliseconds between passes.
	 */
	private static final int REQUEST_INTERVAL = 2000;

	public SorterStatusTask() {
		this.setName("Sorter-Status-Task");
	}
	
	@Override
	public void run() {
		
		// An interrupt during sleep throws InterruptedException and clears the flag, which is why
		// the catch block sets it again.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				reloadBasicConfig();
			
				sendMachineParams();
		
				sendSlotSortLockStatus();
				
				checkMachineActive();
				
				Thread.sleep(REQUEST_INTERVAL);
			} 
			catch (Exception ex) {
				// Restoring the interrupt flag makes the while condition false so the thread ends;
				// without it the loop would keep running after an interrupt.
				if (ex instanceof InterruptedException)
					Thread.currentThread().interrupt();
				LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
			} 
		} // end of while
	}
	
	/**
	 * Check whether the machine is still active.
	 */
	private void checkMachineActive() {
		long lastRecvTime = SorterParams.getInstance().getRecvHeartBeatTime();
		long now = System.currentTimeMillis();
		// Example: last heartbeat at 100,000 ms and now at 160,000 ms gives a delta of 60,000,
		// which meets the limit and triggers the disconnect.
		long delta = now - lastRecvTime;
		if (delta >= MACHINE_IN_ACTIVE_TIME) {
			disconnectAllFrameChannel();
			// Resetting the heartbeat time to now means another disconnect happens only after a
			// further full minute with no heartbeat, not on every pass.
			SorterParams.getInstance().setRecvHeartBeatTime(System.currentTimeMillis());
		}
	}

	/**
	 * Sends the error message to all frame channel, then frame closes them.
	 */
	private void disconnectAllFrameChannel() {
		byte[] errorBuffer = new byte[] { 0x02, 0x01, (byte)0xEE, 0x01, 0x0D, 0x0A };
		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		for (Channel channel : channels) {
			// Passes true as the third argument, unlike the false used by the periodic status
			// sends.
			FrameChannelManager.getInstance().commitResponse(channel, errorBuffer, true);
		}
	}

	/**
	 * Reload the basic configuration
	 */
	private void reloadBasicConfig() {
		MachineParams.getInstance().loadBasicConfig();
	}
	
	/**
	 * Send the machine params to frame.
	 */
	private void sendMachineParams() {
		try {
			// The buffer is built once per pass and the same array is committed to every channel.
			byte[] machineParamsBuf = SortProtocolCreator.getInstance().createMachineParams();
			Channel[] channels = FrameChannelManager.getInstance().getChannelList();
			for (Channel tmpChannel : channels) {
				FrameChannelManager.getInstance().commitResponse(tmpChannel, machineParamsBuf, false);
			}
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[SorterStatusTask.sendMachineParams] Catch an exception [" + ex.getMessage() + "]");
		} 
	}
	
	/**
	 * Send the slot sort lock status to frame.
	 */
	private void sendSlotSortLockStatus() {
		try {
			// Reads the current lock status and wraps it into one reply buffer, which is shared by
			// all channels.
			byte[] slotLockStatus = SlotManager.getInstance().getSlotLockStatus();
			byte[] replyBuffer = SortProtocolCreator.getInstance().createSlotSoftLockStatus(slotLockStatus);
			Channel[] channels = FrameChannelManager.getInstance().getChannelList();
			for (Channel tmpChannel : channels) {
				FrameChannelManager.getInstance().commitResponse(tmpChannel, replyBuffer, false);
			}
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[SorterStatusTask.sendMachineParams] Catch an exception [" + ex.getMessage() + "]");
		} 
	}

}
