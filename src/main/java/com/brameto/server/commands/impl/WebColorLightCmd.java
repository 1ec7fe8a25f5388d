/*
 * Posts a display message straight to a screen controller. The screen is found in
 * ScreenInfoManager by the display id from DisplayInfo, and its IP forms the host part of the URL.
 * The message is sent as a UTF-8 JSON body, and the reply is closed without being read.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.ScreenInfoManager;
import com.brameto.server.components.data.DisplayInfo;
import com.brameto.server.components.data.ScreenInfo;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 *  @Filename WebColorLightCmd.java
 *
 *  @Description 远程请求，发送对应控制灯的命令
 */
public class WebColorLightCmd implements ICommand {
	public static final String NAME = "WebColorLightCmd";
	private static final Logger logger = Logger.getLogger(WebColorLightCmd.class);
	private final DisplayInfo disPlayInfo;
	
	public WebColorLightCmd(DisplayInfo displayInfo) {
		this.disPlayInfo = displayInfo;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		// A null DisplayInfo returns false before any lookup or request.
		if (disPlayInfo == null) {
			return ret;
		}
		
		String displayID = disPlayInfo.getDisPlayID();
		ScreenInfo screenInfo = ScreenInfoManager.getInstance().getScreenInfo(displayID);
		String url = screenInfo.getScreenIp();
		// 端口URL：/api/program/Multi-Line.vsn
		url = "http://" + url + "/api/program/Multi-Line.vsn";
		
		HttpPost postRequest = new HttpPost(url);
		String content = disPlayInfo.getDisPlayMessage();
		// The message is sent exactly as stored; this class builds no JSON of its own.
		StringEntity contentEntity = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json;charset=UTF-8");
		postRequest.setEntity(contentEntity);
		CloseableHttpResponse response = null;
		try {
			// 不读取返回内容
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
		} catch (IOException ex) {
			LogUtil.LogError(logger, "Catch IO Exception when offer slot pack info , Request Content:[" + content + 
					"] Exception Message:" + ex.getMessage());
			ret = false;
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (IOException ex) {
					LogUtil.LogError(logger, "Catch an exception when close a http response :" + ex.getMessage());
				}
			}
		}
		
		return ret;
	}

}
