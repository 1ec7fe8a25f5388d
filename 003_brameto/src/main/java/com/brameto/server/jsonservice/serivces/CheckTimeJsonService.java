/*
 * On a "CheckTime" request it builds a fixed-size binary frame and broadcasts it to every
 * frame-server channel, not back to the JSON channel that asked. The frame holds, in order, the
 * reply header, one command byte, the bytes the protocol creator makes from the system time, a
 * serial byte and the reply ender.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.components.SorterProtocolCreator;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTimeJsonService implements JsonService {
	public static final String NAME = "CheckTime";
    /**
     * The total frame length, so header, command byte, time bytes, serial byte and ender must fit
     * in 14 bytes. If they are longer, arraycopy throws and the frame is only logged. If they are
     * shorter, the unused tail stays zero.
     */
    private static final int CHECK_TIME_BUFFER_SIZE = 14;
	private static final Logger logger = Logger.getLogger(CheckTimeJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject request = (JSONObject) content;
			String name = request.getString("ServiceName");
			// Guards against a request routed here under another name, which is then ignored.
			if (name == null || !name.equals(NAME)) {
				return;
			}

            sendTimeToPlc();
		} catch (JSONException ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Check Time Json Service Error : exception info : ", 2));
		}
	}

    private void sendTimeToPlc() {
        try {
            byte[] replyBuffer = new byte[CHECK_TIME_BUFFER_SIZE];
            // position is the write offset, advanced after each copy so the parts sit back to back
            // in the order the frame needs.
            int position = 0;
            byte[] header = CommonDefines.REPLY_HEADER;
            System.arraycopy(header, 0, replyBuffer, position, header.length);
            position += header.length;
            byte[] command = new byte[]{17};
            System.arraycopy(command, 0, replyBuffer, position, command.length);
            position += command.length;
            byte[] timeBuffer = SorterProtocolCreator.getInstance()
                    .createSystemTimeToBuffer();
            System.arraycopy(timeBuffer, 0, replyBuffer, position, timeBuffer.length);
            position += timeBuffer.length;
            //Add serial byte
            byte[] serialByte = new byte[1];
            serialByte[0] = 0x01;
            System.arraycopy(serialByte, 0, replyBuffer, position, serialByte.length);
            position += serialByte.length;

            byte[] replayEnder = CommonDefines.REPLY_ENDER;
            System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
            position += replayEnder.length;

            // Every frame channel receives the same buffer; with none connected the time is sent
            // nowhere.
            Channel[] channels = FrameChannelManager.getInstance().getChannelList();
            for (Channel channel : channels) {
                FrameChannelManager.getInstance().commitResponse(channel, replyBuffer, false);
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "EchoTime Decode Catch Exception : " + ex.getMessage(), 2));
        }
    }
}
