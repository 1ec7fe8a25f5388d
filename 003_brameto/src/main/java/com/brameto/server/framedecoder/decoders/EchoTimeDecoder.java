/*
 * Handles frames registered under the name EchoTime, through one shared instance returned by
 * getInstance. doDecode casts each incoming message to a byte array. Any exception is handed to
 * the LoggerExecutor with level argument 2 instead of being thrown. A private helper builds a JSON
 * report holding a PLC time, a server time and their difference, and commits the same bytes to
 * every channel that the JSON channel manager lists.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class EchoTimeDecoder implements Decoder {

	/**
	 * Holder idiom: INSTANCE is created the first time getInstance touches this nested class, so
	 * construction is lazy and JVM class initialization guarantees it happens once.
	 */
	private static class EchoTimeDecoderHolder {
		private static final EchoTimeDecoder INSTANCE = new EchoTimeDecoder();
	}

	protected final static Logger logger = Logger.getLogger(EchoTimeDecoder.class);

	private static final int TIME_BUFFER_POSITION = 3;

	public final static String NAME = "EchoTime";

	public static EchoTimeDecoder getInstance() {
		return EchoTimeDecoderHolder.INSTANCE;
	}

	private EchoTimeDecoder() {
	}

	@Override
	public void doDecode(final Channel connection, Object message) {
		try {
			final byte[] content = (byte[]) message;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"EchoTime Decode Catch Exception : " + ex.getMessage(), 2));
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@SuppressWarnings("unchecked")
	private void sendToRemoteLogger(long plcTime, long serverTime) {
		JSONObject echoTime = new JSONObject();
		// delta is serverTime minus plcTime with an "ms" suffix; for example plcTime 1000 and
		// serverTime 1250 give "250ms".
		String delta = String.valueOf(serverTime - plcTime) + "ms";
		echoTime.put("ServiceName", NAME);
		echoTime.put("plcTime", plcTime);
		echoTime.put("serverTime", serverTime);
		echoTime.put("delta", delta);
		String echoTimeStr = echoTime.toString();

		List<Channel> channelList = JsonChannelManager.getInstance().getChannelList();
		// Each listed channel receives the same serialized string; an empty list sends nothing.
		for (Channel channel : channelList) {
			JsonChannelManager.getInstance().commitResponse(channel,  echoTimeStr.getBytes(), false);
		}
	}

}
