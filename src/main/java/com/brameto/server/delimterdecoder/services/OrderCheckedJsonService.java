/*
 * Handles an OrderCheck JSON request. It acknowledges the request, copies the Lpn, WayBill,
 * WayDirection, DeliverName and OpTime fields into an LpnInfo, and runs the UpdateLpnWaybill
 * command from CommandCreator through SQLCommandExecutor. Requests for another service name return
 * before any acknowledgement.
 */
package com.brameto.server.delimterdecoder.services;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.data.LpnInfo;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCheckedJsonService implements JsonService {
	
	public static final String NAME = "OrderCheck";

	private static final Logger logger = Logger.getLogger(OrderCheckedJsonService.class);
	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject request = (JSONObject) content;
			
			String name = request.getString("ServiceName");
			if(null == name || !name.equals(NAME)){
				return ;
			}
		
			// The acknowledgement goes out before the fields are read, so a request that then
			// fails parsing has still been acknowledged.
			OrderManager.getInstance().responseAck(channel);

			String lpn= request.getString("Lpn");
			String wayBill= request.getString("WayBill");
			// WayDirection is stored as the LpnInfo's dwsSlot value.
			int wayDirection= request.getInt("WayDirection");
			String deliverName= request.getString("DeliverName");
			String opTime= request.getString("OpTime");
			
			LpnInfo lpnInfo = new LpnInfo();
			lpnInfo.setLpn(lpn);
			lpnInfo.setWayBill(wayBill);
			lpnInfo.setDwsSlot(wayDirection);
			lpnInfo.setDeliverName(deliverName);
			// Timestamp.valueOf expects the yyyy-[m]m-[d]d hh:mm:ss[.f...] form; other text throws
			// IllegalArgumentException, which the JSONException catch does not take, so it leaves
			// handleRequest.
			lpnInfo.setOrderCheckedTime(Timestamp.valueOf(opTime));
			this.updateLpnWayBill(lpnInfo);
			 
		 } catch (JSONException ex) {	
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"OrderCheckedJsonService  Error : exception info : " + ex.getMessage(), 2));	
		 }
	}
	
	
	private void updateLpnWayBill(LpnInfo lpnInfo){
		 ICommand command = CommandCreator.getInstance().createCommand("UpdateLpnWaybill", lpnInfo);
	     // A false result is only logged with the Lpn; the sender was already acknowledged and is
	     // not told.
	     Boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
	     if (res == false) {
	    	 LoggerExecutor.getInstance().execute(
							new LogTask(new Log4jLogger(logger),
									"updateLpnWayBill failed lpn="+lpnInfo.getLpn(), 2));	
	     }
	}

}
