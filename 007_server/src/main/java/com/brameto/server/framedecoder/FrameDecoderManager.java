/*
 * Receives raw frames from network channels and sends each one to a decoder chosen by its command
 * byte. handleRequest wraps the work in a Runnable and runs it on a new thread or on a fixed pool,
 * depending on a sorter setting read on every request. Inside the Runnable, the frame is checked
 * for the 0x01 start byte and logged as hex, and then its third byte picks a decoder from a
 * container keyed by name. init must run before frames arrive in pool mode, because it creates the
 * pool executor and fills the decoder container.
 */
package com.brameto.server.framedecoder;

import com.brameto.common.RequestHandler;
import com.brameto.common.decoder.Decoder;
import com.brameto.common.decoder.DecoderContainer;
import com.brameto.common.decoder.DefaultDecoderContainer;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.thread.CommonExecutorFactory;
import com.brameto.common.thread.CounterThreadFactory;
import com.brameto.common.utils.StringUtil;
import com.brameto.server.ServerParam;
import com.brameto.server.components.CommonProtocolDefines;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.framedecoder.decoders.CarStatusDecoder;
import com.brameto.server.framedecoder.decoders.ChuteStatusDecoder;
import com.brameto.server.framedecoder.decoders.EchoTimeDecoder;
import com.brameto.server.framedecoder.decoders.EmergencyStatusDecoder;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;
import com.brameto.server.framedecoder.decoders.MotorStatusDecoder;
import com.brameto.server.framedecoder.decoders.PlatStatusDecoder;
import com.brameto.server.framedecoder.decoders.PlcStatusDecoder;
import com.brameto.server.framedecoder.rocker.RockerAlarmUploadDecoder;
import com.brameto.server.framedecoder.rocker.RockerKeepAliveDecoder;
import com.brameto.server.framedecoder.rocker.RockerStatusDecoder;
import com.brameto.server.framedecoder.wheel.TestWheelPacketOffDecoder;
import com.brameto.server.framedecoder.wheel.TestWheelPacketOnDecoder;
import com.brameto.server.framedecoder.wheel.WheelAlarmUploadDecoder;
import com.brameto.server.framedecoder.wheel.WheelKeepAliveDecoder;
import com.brameto.server.framedecoder.wheel.WheelStatusDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class FrameDecoderManager implements RequestHandler {
	/**
	 * The holder class builds the instance when getInstance first touches it, and class loading
	 * makes that happen only once.
	 */
	private static class FrameDecoderManagerHolder {
		private static final FrameDecoderManager INSTANCE = new FrameDecoderManager();
	}

	protected static final Logger logger = Logger.getLogger(FrameDecoderManager.class);
	/**
	 * This is the default pool size. initAsyncTaskExcutor replaces it with
	 * ServerParam.DECODER_THREAD_POOL_SIZE when that value is above zero, so a setting of 0 keeps
	 * 8, and postInitProcess reports the value in effect.
	 */
	private static int ASYNC_EXECUTOR_POOL_SIZE = 8;
	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Frame-Decode-Task";
	/**
	 * A queue with no capacity limit, passed to the pool factory as its work queue.
	 */
	private BlockingQueue<Runnable> asyncDecodeOperationQueue;
	private Executor asyncDecodeExecutor;

	public static FrameDecoderManager getInstance() {
		return FrameDecoderManagerHolder.INSTANCE;
	}

	/**
	 * Maps the string keys used in getDecoderByCommandNum to decoder singletons, and is filled by
	 * initDecoderContainer.
	 */
	private final DecoderContainer decoderContainer = new DefaultDecoderContainer();

	private FrameDecoderManager() {
	}

	/**
	 * Returns as soon as the decode work is handed to a thread, so the caller does not wait for a
	 * decoder to finish.
	 */
	public void handleRequest(final Channel channel, final Object message) {
		Runnable executeRunnable = new Runnable() {
			public void run() {
				try {
					// The do/while(false) block lets each failed check break out and skip the
					// remaining steps.
					do {
						// A message that is not a byte[] gets an error response through
						// FrameChannelManager and is never decoded.
						if (!(message instanceof byte[])) {
							LogUtil.LogInfo(logger, "[FrameDecoderManager.handleRequest]  Message is not instance of byte[]. ");
							FrameChannelManager.getInstance().commitResponse(channel, CommonProtocolDefines.ERROR_MESSAGE, true);
							break;
						}

						// An empty frame throws at content[0], and one shorter than three bytes
						// throws at content[2]; both land in the catch below and are only logged.
						byte[] content = (byte[]) message;
						// Frames must begin with the start byte 0x01
						if (content[0] != 1) {
							// A bad start byte drops the connection after logging the channel, and
							// no reply is sent.
							printCurrentChannel(channel);
							channel.disconnect();
							break;
						}

						printChannel(channel, content);

						// The third byte is the command; for example, 0x71 selects the decoder
						// stored under Wheel-Status-Decoder.
						byte command = content[2];
						Decoder frameDecoder = getDecoderByCommandNum(command);
						// A command with no case in the switch gives null, so the frame is dropped
						// without a log entry.
						if (frameDecoder == null) {
							break;
						}

						frameDecoder.doDecode(channel, message);
					}
					while (false);
				} catch (Exception ex) {
					LogUtil.LogError(logger, "[FrameDecoderManager.handleRequest] catch exception : " + ex.toString());
					// Sets the interrupt flag again, because catching the exception cleared it, so
					// the running thread can still see the interrupt.
					if (ex instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}

			private void printCurrentChannel(Channel channel) {
				try {
					StringBuilder info = new StringBuilder(256);
					info.append("[FrameDecoderManager.printCurrentChannel]:");
					info.append("[Disconnect channel, Message format is incorrect. ");
					info.append("Channel Iofo:").append(channel).append("]");
					String content = info.toString();
					LogUtil.LogDebug(logger, content);
				} catch (Exception ex) {
					LogUtil.LogError(logger, "[FrameDecoderManager.printCurrentChannel] Catch an Exception:" + ex.toString());
				}
			}

			private void printChannel(Channel channel, byte[] content) {
				try {
					// Each logging helper catches its own failures, so a logging problem cannot
					// stop the decode that follows.
					String strPrintContent = StringUtil.byteToHexString(content);
					String logInfo = "[FrameDecoderManager.RecvMessage] [" + channel.getRemoteAddress() + "] -- " + strPrintContent;
					LogUtil.LogDebug(logger, logInfo);
				} catch (Exception ex) {
					LogUtil.LogError(logger, "[FrameDecoderManager.printChannel] Catch an Exception:" + ex.toString());
				}
			}
		};

		// The mode is read from SorterParameter on every request, and the new-thread path does not
		// use the pool built by init.
		if (SorterParameter.getInstance().isNewThreadEachRequest()) {
			executeInNewThread(executeRunnable);
		} else {
			executeInThreadPool(executeRunnable);
		}
	}

	/**
	 * In pool mode this must run before handleRequest, because the executor is created here.
	 */
	public void init() {
		initAsyncTaskExcutor();
		initDecoderContainer();
	}

	public void onChannelConnected(Channel channel) {
	}

	public void onChannelDisconnected(Channel channel) {
	}

	/**
	 * Only logs the request mode and the pool size in effect.
	 */
	public void postInitProcess() {
		String requestMode = "Request In New Thread";
		if (!SorterParameter.getInstance().isNewThreadEachRequest()) {
			requestMode = "Request In Thread Pool";
		}

		LogUtil.LogDebug(logger, "[FrameDecoderManager.postInitProcess] Initialize successfully, " + "Pool size:[" + ASYNC_EXECUTOR_POOL_SIZE
				+ "] " + "reqeust mode:[" + requestMode + "]");
	}

	/**
	 * Each case's key must match a key registered in initDecoderContainer exactly, so adding a
	 * command needs both a case here and an entry there.
	 */
	protected Decoder getDecoderByCommandNum(byte command) {
		Decoder frameDecoder = null;
		// command is a signed byte, but every case is below 0x80, so the hex literals compare as
		// written.
		switch (command) {
		case 0x02:
			frameDecoder = decoderContainer.getDecoder("TestWheelPacketOnDecoder");
			break;
		case 0x05:
			frameDecoder = decoderContainer.getDecoder("TestWheelPacketOffDecoder");
			break;
		case 0x11:
			frameDecoder = decoderContainer.getDecoder("EchoTime");
			break;
		case 0x30:
			frameDecoder = decoderContainer.getDecoder("CarStatus");
			break;
		case 0x31:
			frameDecoder = decoderContainer.getDecoder("ChuteStatusDecoder");
			break;
		case 0x32:
			frameDecoder = decoderContainer.getDecoder("PlatStatusDecoder");
			break;
		case 0x33:
			frameDecoder = decoderContainer.getDecoder("EmergencyStatus");
			break;
		case 0x34:
			frameDecoder = decoderContainer.getDecoder("MotorStatusDecoder");
			break;
		case 0x35:
			frameDecoder = decoderContainer.getDecoder("PlcStatusDecoder");
			break;
		case 0x36:
			frameDecoder = decoderContainer.getDecoder("MachineStatus");
			break;
		case 0x60:
			frameDecoder = decoderContainer.getDecoder("RockerKeepAlive");
			break;
		case 0x61:
			frameDecoder = decoderContainer.getDecoder("RockerStatus");
			break;
		case 0x63:
			frameDecoder = decoderContainer.getDecoder("RockerAlarmUpload");
			break;
		case 0x70:
			frameDecoder = decoderContainer.getDecoder("Wheel-KeepAlive-Decoder");
			break;
		case 0x71:
			frameDecoder = decoderContainer.getDecoder("Wheel-Status-Decoder");
			break;
		case 0x73:
			frameDecoder = decoderContainer.getDecoder("Wheel-AlarmUpload-Decoder");
			break;
		default:
			break;
		}

		return frameDecoder;
	}

	/**
	 * Each frame gets its own unnamed thread, with no limit on how many run at once.
	 */
	private void executeInNewThread(Runnable executeRunnable) {
		new Thread(executeRunnable).start();
	}

	private void executeInThreadPool(Runnable executeRunnable) {
		runAsyncDecodeTask(executeRunnable);
	}

	private void initAsyncTaskExcutor() {
		if (ServerParam.DECODER_THREAD_POOL_SIZE > 0) {
			ASYNC_EXECUTOR_POOL_SIZE = ServerParam.DECODER_THREAD_POOL_SIZE;
		}
		asyncDecodeOperationQueue = new LinkedBlockingQueue<Runnable>();
		// Pool threads get the Frame-Decode-Task name through CounterThreadFactory.
		asyncDecodeExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_EXECUTOR_POOL_SIZE,
				new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncDecodeOperationQueue);
	}

	private void initDecoderContainer() {
		decoderContainer.addDecoder("EchoTime", EchoTimeDecoder.getInstance());
		decoderContainer.addDecoder("CarStatus", CarStatusDecoder.getInstance());
		decoderContainer.addDecoder("ChuteStatusDecoder", ChuteStatusDecoder.getInstance());
		decoderContainer.addDecoder("PlatStatusDecoder", PlatStatusDecoder.getInstance());
		decoderContainer.addDecoder("EmergencyStatus", EmergencyStatusDecoder.getInstance());
		decoderContainer.addDecoder("MotorStatusDecoder", MotorStatusDecoder.getInstance());
		decoderContainer.addDecoder("MachineStatus", MachineStatusDecoder.getInstance());
		decoderContainer.addDecoder("PlcStatusDecoder", PlcStatusDecoder.getInstance());

		decoderContainer.addDecoder("RockerKeepAlive", RockerKeepAliveDecoder.getInstance());
		decoderContainer.addDecoder("RockerStatus", RockerStatusDecoder.getInstance());
		decoderContainer.addDecoder("RockerAlarmUpload", RockerAlarmUploadDecoder.getInstance());

		decoderContainer.addDecoder("TestWheelPacketOnDecoder", TestWheelPacketOnDecoder.getInstance());
		decoderContainer.addDecoder("TestWheelPacketOffDecoder", TestWheelPacketOffDecoder.getInstance());

		decoderContainer.addDecoder("Wheel-KeepAlive-Decoder", WheelKeepAliveDecoder.getInstance());
		decoderContainer.addDecoder("Wheel-Status-Decoder", WheelStatusDecoder.getInstance());
		decoderContainer.addDecoder("Wheel-AlarmUpload-Decoder", WheelAlarmUploadDecoder.getInstance());
	}

	private void runAsyncDecodeTask(Runnable task) {
		try {
			if (task != null) {
				// A null task is skipped. A failed submission is logged and its frame is lost, and
				// this includes the case of a null executor when init was never called.
				asyncDecodeExecutor.execute(task);
			}
		} catch (Exception e) {
			LogUtil.LogError(logger, "[FrameDecoderManager.runAsyncDecodeTask] Run async task to decode failed : " + e.getMessage());
		}
	}
}
