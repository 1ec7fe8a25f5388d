/*
 * Thread that runs every 2 seconds. It reloads the machine's basic configuration, broadcasts the
 * machine parameters to each connected frame channel, and checks how long it has been since the
 * last heartbeat. After 60 seconds or more without one, it sends a fixed byte frame to each frame
 * channel and resets the heartbeat time, so during continued silence that frame goes out once per
 * 60 seconds.
 */
package com.brameto.server.task;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SorterStatusTask extends Thread {
	private static final Logger logger = Logger
			.getLogger(SorterStatusTask.class);

	private static final long MACHINE_IN_ACTIVE_TIME = 60000;

	private static final int REQUEST_INTERVAL = 2000;

    public SorterStatusTask() {
        setName("Sorter-Status-Task");
    }
    
	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				reloadBasicConfig();
				sendMachineParams();
				checkMachineActive();
				Thread.sleep(REQUEST_INTERVAL);
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LogUtil.LogError(logger, "Catch an exception ["
						+ ex.getMessage() + "]");
			}
		}
	}

	private void checkMachineActive() {
		long lastRecvTime = SorterParams.getInstance().getRecvHeartBeatTime();
		long now = System.currentTimeMillis();
		long delta = now - lastRecvTime;

		// For example, a heartbeat 61,000 ms ago gives a delta above 60,000 and triggers the
		// broadcast.
		if (delta >= MACHINE_IN_ACTIVE_TIME) {
			// 发送断开指令
			disconnectAllFrameChannel();
			
			// Resetting the time to now keeps the broadcast from repeating on every 2-second pass
			// while no heartbeat arrives.
			SorterParams.getInstance().setRecvHeartBeatTime(System.currentTimeMillis());
		}
	}

	private void disconnectAllFrameChannel() {
		byte[] errorBuffer = { 0x02, 0x01, (byte) 0xEE, 0x01, 0x0D, 0x0A };

		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		// Sends the same buffer to each channel. The last argument is true here, unlike in the
		// parameter broadcast.
		for (Channel channel : channels) {
			FrameChannelManager.getInstance().commitResponse(channel,
					errorBuffer, true);
		}
	}

	private void reloadBasicConfig() {
		MachineParams.getInstance().loadBasicConfig();
	}

	private void sendMachineParams() {
		// Errors while building or sending the parameters are logged here, so the heartbeat check
		// in run() still runs.
		try {
			byte[] machineParamsBuf = SortProtocolCreator.getInstance()
					.createMachineParams();

			Channel[] channels = FrameChannelManager.getInstance()
					.getChannelList();
			for (Channel tmpChannel : channels) {
				FrameChannelManager.getInstance().commitResponse(tmpChannel,
						machineParamsBuf, false);
			}
		} catch (Exception ex) {
			LogUtil.LogError(logger,
					"[SorterStatusTask.sendMachineParams] Catch an exception ["
							+ ex.getMessage() + "]");
		}
	}
}
