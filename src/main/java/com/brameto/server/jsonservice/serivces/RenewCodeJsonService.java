/*
 * Registers a new code. It first checks that the client clock is within a few minutes of the
 * server. It then searches the coming days for the date whose getMd5Val result matches the
 * submitted Data code. On a match it stores the code through the RenewRegCode SQL command. In
 * every case it replies with an ExpireStatus message giving the status, the matched date and a
 * message.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SorterProtocolCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class RenewCodeJsonService implements JsonService {

	public static final String NAME = "RegisterNewCode";
	private final static Logger logger = Logger.getLogger(RenewCodeJsonService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		
		
		
		try{
			
			JSONObject LoginObj = (JSONObject)content;
			String CurrentDate = LoginObj.getString("CurrentDate");
	        String md5Code = LoginObj.getString("Data");
			
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	Date dClient = null;
	    	dClient = sdf.parse(CurrentDate);
	    	
	    	boolean isCodeValid = false;
	    	boolean isClientTimeRight = true;
	    	String msg = "";
	        
	    	
	    	//1，检校客户端时间是否正确
	    	Date dNow = new Date();
	        long seconds = (dNow.getTime() - dClient.getTime() ) / 1000;
	        // seconds/60 truncates toward zero before abs is applied, so a 239-second difference
	        // in either direction counts as 3 minutes and passes, while 240 seconds counts as 4
	        // and fails.
	        if(Math.abs(seconds/60)>3){
	        	msg = "client time not valid";
	        	isClientTimeRight = false;
	        }
	        
	    	
	        String endDate = "";
	        
	        if(isClientTimeRight){
		        //2，逐日向后查找与注册码匹配的到期日期
		        int countTime = 1;
		        // Tries the dates from tomorrow up to 9999 days ahead. A fresh Calendar on each
		        // pass makes every candidate today plus countTime days, and the first match ends
		        // the search.
		        while(countTime<10000)
		        {
			        //转换日期为yyyy-MM-dd 字符串形式
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");  
					Calendar c = Calendar.getInstance();
					
					c.add(Calendar.DATE, countTime);
					countTime++;
					
					//与md5比较	
					String md5Val = SorterProtocolCreator.getInstance().getMd5Val(sf.format(c.getTime()));
					// equalsIgnoreCase lets the client send the code in either letter case.
					if(md5Code.equalsIgnoreCase(md5Val)){
						endDate = sf.format(c.getTime());
						isCodeValid = true;
						msg = "success";
						break;
					}
		        }
		        if(!isCodeValid)
		        	msg = "invalid code";
	        	
	        }

	        int status = 0;
	    	if(isCodeValid)
	    	{
	    		ICommand command = CommandCreator.getInstance().createCommand("RenewRegCode",  md5Code);
				SQLCommandExecutor.getInstance().executeCmd(command);	    		
				msg = "success";
	    		status = 1;
	    	}
	            	
			JSONObject contentObj = new JSONObject();
			contentObj.put("ServiceName", "ExpireStatus");
			contentObj.put("Status", status);
			// When no date matched, endDate stays empty and ExpireDate holds only the time part
			// with a leading space.
			contentObj.put("ExpireDate", endDate + " 00:00:00");
			contentObj.put("Message", msg);
			
	
			String requestContent = contentObj.toString();
			JsonChannelManager.getInstance().commitResponse(channel, requestContent.getBytes(), false);
			
    	}catch(Exception e){
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "[RegisterNewCode.handleRequest] error : " + e.getMessage(), 2));
		}
	
	}


}
