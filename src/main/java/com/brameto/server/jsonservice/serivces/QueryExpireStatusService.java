/*
 * Answers a QueryExpireStatus request with an ExpireStatus reply built from server-wide
 * ServerParam values. Status is 1 with message success when ServerParam.isCodeValid is set, and 0
 * otherwise. ExpireDate is ServerParam.endDate with a midnight time appended.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.server.ServerParam;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class QueryExpireStatusService implements JsonService{

	public static final String NAME = "QueryExpireStatus";
	
	@Override
	public void handleRequest(Channel channel, Object content) {
	    try{
	    	JSONObject reqObj = (JSONObject)content;
	    	String CurrentDate = reqObj.getString("CurrentDate");
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	Date dClient = null;
	    	// CurrentDate must be in yyyy-MM-dd HH:mm:ss form; a missing or unparsable value
	    	// throws, and the request gets no reply.
	    	dClient = sdf.parse(CurrentDate);
	    	
	    	boolean isCodeValid = false;
	    	boolean isClientTimeRight = true;
	    	String msg = "error";
	    	
	    	//1，检校客户端时间是否正确
	    	Date dNow = new Date();
	        long seconds = (dNow.getTime() - dClient.getTime()) / 1000;
	        // Whole minutes by which the client clock lags the server: 150 seconds gives 2 and
	        // passes, 180 gives 3 and fails. A client ahead of the server gives a negative value
	        // and passes. A failure only sets the message, which a valid code then overwrites.
	        if(seconds/60>2){
	        	msg = "client time not valid";
	        	isClientTimeRight = false;
	        }
	        
	        int status = 0;
	    	if(ServerParam.isCodeValid){
	    		msg = "success";
	    		status = 1;
	    	}       
	        
	        JSONObject contentObj = new JSONObject();
	        contentObj.put("ServiceName", "ExpireStatus");
	        contentObj.put("Status", status);
			contentObj.put("ExpireDate", ServerParam.endDate + " 00:00:00");
			contentObj.put("Message", msg);
			contentObj.put("msg", msg);
	        
	        String requestContent = contentObj.toString();
			JsonChannelManager.getInstance().commitResponse(channel, requestContent.getBytes(), false);
	    	
    	}catch(Exception e){
			
		}

	}

}
