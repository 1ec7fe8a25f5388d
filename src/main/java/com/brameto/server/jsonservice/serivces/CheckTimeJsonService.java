/*
 * Answers a CheckTime request by building one fixed-size binary frame that carries the current
 * system time and sending that frame to every channel known to FrameChannelManager. Nothing is
 * sent back on the JSON channel that made the request.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortCommonDefines;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.jsonservice.JsonServiceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PLC Json校时服务
 *
 */
public class CheckTimeJsonService implements JsonService {
 
    /**
     * json格式发送平台服务名称
     */
    public static final String NAME = "CheckTime";
    
    /**
     * Size of the whole frame: the header, one command byte, the time bytes, one serial byte and
     * the ender must together fit in these 14 bytes.
     */
    private static final int CHECK_TIME_BUFFER_SIZE = 14;
    
    /**
     * 推送JsonService -- 日志
     */
    private static final Logger logger = Logger.getLogger(CheckTimeJsonService.class);
    
    public void handleRequest(Channel channel, Object content){
        try {
            JSONObject request = (JSONObject) content;
            
            String name = request.getString(JsonServiceManager.JSON_SERVICE_NAME);
            // Goes on only when the request's ServiceName is exactly "CheckTime"; a missing key
            // makes getString throw, and the catch below logs it.
            if (name == null || !name.equals(NAME)) {               
                return;
            }
            
            //下发时间给料箱板和供件台
            sendTimeToPlc();
            
        } catch (JSONException ex) {
            LogUtil.LogError(logger, "Check Time Json Service Error : exception info : ");
        }
    }

    /**
     * 下发时间给料箱板和供件台
     */
    private void sendTimeToPlc() {
        try {
        	// If the parts together are longer than 14 bytes, System.arraycopy throws
        	// IndexOutOfBoundsException, the catch logs it and no channel gets anything; if they
        	// are shorter, the unused tail stays zero.
        	byte []replyBuffer =new byte[CHECK_TIME_BUFFER_SIZE];
        	//先申请足够的空间去合并本次的几个数组
        	
        	int position =0;
        	byte []header = SortCommonDefines.REPLY_HEADER;
        	System.arraycopy(header, 0, replyBuffer, position, header.length);
        	// position moves forward by each part's length, so the next part is copied directly
        	// after it.
        	position = position +header.length;
        	
        	byte []command ={(byte)0x11};
        	System.arraycopy(command, 0, replyBuffer, position, command.length);
        	position = position +command.length;
        	
        	byte []timeBuffer =SortProtocolCreator.getInstance().createSystemTimeToBuffer();
        	System.arraycopy(timeBuffer, 0, replyBuffer, position, timeBuffer.length);
        	position = position +timeBuffer.length;
        	
        	byte []serialByte ={(byte)0x01};
        	System.arraycopy(serialByte, 0, replyBuffer, position, serialByte.length);
        	position = position +serialByte.length;
           
        	byte []replayEnder =SortCommonDefines.REPLY_ENDER;
        	System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
        	position = position +replayEnder.length;
        
        	
        	Channel[] channels = FrameChannelManager.getInstance().getChannelList();
        	// The same buffer is sent to every channel; with no frame channels the loop does
        	// nothing.
        	for(Channel ch: channels) {
        		FrameChannelManager.getInstance().commitResponse(ch, replyBuffer, false);
        	}
        }catch(Exception e) {
            LogUtil.LogError(logger, "EchoTime Decode Catch Exception : " + e.getMessage());
        }
    }
    
}
