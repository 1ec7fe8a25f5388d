/*
 * Handles the RenewTrashSlot request by reloading the trash slot data through SlotManager and
 * replying on the same channel with an AckRenewTrashSlot message; the request content is not read.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SlotManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class RenewTrashSlotJsonService implements JsonService {

	public static final String NAME = "RenewTrashSlot";
	private final static Logger logger = Logger.getLogger(RenewTrashSlotJsonService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		
		try{
			//update current slot info
			SlotManager.getInstance().initTrashSlots();
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ServiceName", "AckRenewTrashSlot");
			
			String reponse = jsonObject.toString();
			// The acknowledgement goes out only after initTrashSlots returns; if that call throws,
			// no reply is sent and only a fixed message without exception details is logged.
			JsonChannelManager.getInstance().commitResponse(channel, reponse.getBytes(), false);
		}catch(Exception e){
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "Renew Trash Slot Json Service Error : exception info : ", 2));
		}
	}

}
