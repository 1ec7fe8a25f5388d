/*
 * Fetches a barcode regex configuration by name with a GET and stores it in BarcodeManager. The
 * config name becomes the last URL path segment, and the JSON reply must carry code 200. Its
 * configContent then becomes the web box regex for "boxCode" or the web package regex for
 * "packageCode"; any other name succeeds without storing anything. The response is closed in
 * finally whenever one was obtained.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.BarcodeManager;
import com.brameto.server.components.SorterParams;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebBarRuleCmd implements ICommand {
	public static final String NAME = "WebBarRuleCmd";
	private static final Logger logger = Logger.getLogger(WebBarRuleCmd.class);
	private final String configName;
	
	public WebBarRuleCmd(String configName) {
		this.configName = configName;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		
		// The trailing slash makes configName the final segment, e.g.
		// ".../findConfigContentByConfigName/boxCode"; only the production host is used, and the
		// debug switch is not consulted.
		String urlPostFix = "/sysconfig/findConfigContentByConfigName/";
		String serverHost = SorterParams.getInstance().getServerHost();
		String serverPort = SorterParams.getInstance().getServerPort();
		
		String url = "http://" + serverHost + ":" + serverPort + urlPostFix + configName;
		HttpGet configRegexRequest = new HttpGet(url);
		CloseableHttpResponse response = null;
		// The "None" placeholder is what the error log shows when the request fails before any
		// body is read.
		String content = "None";
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByGet(configRegexRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");
			JSONObject responseObj = new JSONObject(content);
			int status = responseObj.getInt("code");
			if (status == 200) {
				ret = true;
				// getString throws JSONException if configContent is absent, and that exception is
				// not caught by this method.
				String configContent = responseObj.getString("configContent");
				if (configName.equals("boxCode")) {
					BarcodeManager.getInstance().setWebBoxRegex(configContent);
				} else if (configName.equals("packageCode")) {
					BarcodeManager.getInstance().setWebPackageRegex(configContent);
				}
			} else {
				ret = false;
			}
		} catch (IOException ex) {
			LogUtil.LogError(logger, "Catch IO Exception when request barcode regex info , Response Content:[" + 
					content + "] Exception Message:" + ex.getMessage());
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
