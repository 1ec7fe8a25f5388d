/*
 * Reads a one-byte machine status from each incoming frame. Start and stop codes become calls on
 * the sort controller manager, with a MachineInfo tagged with the sender's IP address. The decoder
 * is a lazily created singleton with no per-call state. Any exception during decoding, such as a
 * message that is not a byte array or a frame shorter than four bytes, is logged asynchronously
 * with level argument 2 instead of propagating.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.framedecoder.FrameDecoderManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class MachineStatusDecoder implements Decoder {

	private static class MachineStatusDecoderHolder {
		private static MachineStatusDecoder INSTANCE = new MachineStatusDecoder();
	}

	protected final static Logger logger = Logger.getLogger(MachineStatusDecoder.class);
	public final static String NAME = "MachineStatus";
	private static final int MACHINE_STATUS_POSITION = 3;

	private static final int MECHINE_STARTED = 1;
	private static final int MECHINE_STOPPED = 2;
	
	private static final int MECHINE_PAUSE = 3;
	private static final int MECHINE_WAIT = 4;
	private static final int MECHINE_RUNNING = 5;

	public static MachineStatusDecoder getMachineStatusDecoder() {
		return MachineStatusDecoderHolder.INSTANCE;
	}

	private MachineStatusDecoder() {
	}

	@Override
	public void doDecode(final Channel connection, Object message) {
		try {
			final byte[] content = (byte[]) message;
			// The status is the byte at index 3, read as a signed Java byte, so raw values 128 and
			// above come out negative and fall into the default branch.
			int machineStatus = content[MACHINE_STATUS_POSITION];

			// notify the sort controller of the machine status
			MachineInfo machineInfo = new MachineInfo();
			// The MachineInfo carries only the connection address that the frame decoder manager
			// resolves from the channel.
			machineInfo.setConnection(FrameDecoderManager.getInstance().getIpAddressFromChannel(connection));
			
			switch (machineStatus) {
			case MECHINE_STARTED:
				SortControllerManager.getInstance().onMachineStartMessage(machineInfo);
				break;
			case MECHINE_STOPPED:
				SortControllerManager.getInstance().onMachineCloseMessage(machineInfo);
				break;
			// Running, pause, wait and any unlisted code are accepted without any further call.
			case MECHINE_RUNNING:
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "MachineStatus Decode Catch Exception : " + ex.getMessage(),
							2));
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

}
