/*
 * Checks a user name and password by running a LoginStatusCmd command through SQLCommandExecutor,
 * then answers the requesting channel with an AckLogin message. The reply always carries Result
 * and isUseVC, and it carries the FTP settings from SorterParams only when the check succeeds.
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
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.LoginStatus;
import com.brameto.server.jsonservice.JsonServiceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class LoginJsonService implements JsonService {
	
	public static final String NAME = "LoginComplement";
	
	private static final Logger logger = Logger
			.getLogger(LoginJsonService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject LoginObj = (JSONObject)content;
			// The password key is spelled "PassWord"; a missing key throws, and the catch logs it
			// without sending any reply.
			String UserName = LoginObj.getString("UserName");
			String Password = LoginObj.getString("PassWord");
			
			//验证账号密码信息
			LoginStatus loginStatus = new LoginStatus();
			loginStatus.setUserName(UserName);
			loginStatus.setPassword(Password);
			ICommand command = CommandCreator.getInstance().createCommand("LoginStatusCmd",loginStatus);				
			
			JSONObject contentObj = new JSONObject();
			contentObj.put(JsonServiceManager.JSON_SERVICE_NAME, "AckLogin");
			// The boolean from executeCmd alone decides Result: true gives "success", false gives
			// "fail".
			boolean loginSuccess = SQLCommandExecutor.getInstance().executeCmd(command);
			if(loginSuccess){
				contentObj.put("Result", "success");
			}
			else
				contentObj.put("Result", "fail");
			// String.valueOf turns the setting into text, so isUseVC is always sent as a JSON
			// string.
			contentObj.put("isUseVC", String.valueOf(SorterParams.getInstance().getIsUseVC()));
			// 发送FTP相关字段
			if(loginSuccess){
				contentObj.put("ftpUrl", SorterParams.getInstance().getFtpUrl());
				contentObj.put("ftpUser",SorterParams.getInstance().getFtpUser());
				contentObj.put("ftpPwd", SorterParams.getInstance().getFtpPwd());
			}
			
			
			String requestContent = contentObj.toString();
			JsonChannelManager.getInstance().commitResponse(channel, requestContent.getBytes(), false);
			
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"[LoginJsonService.handleRequest] error : " + e.getMessage(),2));
		}
	}
	
	

}
