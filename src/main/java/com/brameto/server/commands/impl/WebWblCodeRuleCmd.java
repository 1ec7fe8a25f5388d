/*
 * Fetches a rule string from the sort server over HTTP and stores it in MachineParams. run picks
 * the production or debug host from SorterParams and posts the JSON body that SortProtocolCreator
 * builds for the line code given to the constructor. It then parses the JSON reply, and only a
 * reply whose status parses to 1 updates the rule and makes run return true. Once a response has
 * been obtained, finally closes it on every path.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.task.RSAEncrypt;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebWblCodeRuleCmd implements ICommand {

	public static final String NAME = "WebWblCodeRuleCmd";
	/**
	 * log4j日志记录对象
	 */
	private static final Logger logger = Logger.getLogger(WebWblCodeRuleCmd.class);
	private final String lineCode;
	public WebWblCodeRuleCmd(String lineCode){
		this.lineCode = lineCode;
	}
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		String urlPostFix = "/tads-sort-itf/expressSort/getWblcodeRule";
		String serverHost = SorterParams.getInstance().getServerHost();
		String serverPort  = SorterParams.getInstance().getServerPort();
		// When data upload is off, the debug host and port replace the production pair, so the
		// request goes to the debug server.
		if (!SorterParams.getInstance().isNeedDataUpload()){
			serverHost = SorterParams.getInstance().getDebugServerHost();
			serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		String url ="http://"+ serverHost+":"+serverPort+urlPostFix;
        
		HttpPost postRequest = new HttpPost(url);
		String content = SortProtocolCreator.getInstance().createGetWblCodeRule(lineCode);		
		StringEntity contentEntity = new StringEntity(content,
				"UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		// Each request gets a fresh token from RSAEncrypt in the Token header.
		postRequest.addHeader("Token", RSAEncrypt.getToken());
		postRequest.setEntity(contentEntity);
		CloseableHttpResponse response = null;		
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			// content is reused here to hold the reply text. Every IO call that can fail comes
			// before this assignment, so the IOException log below still shows the request body.
			content = new String(contentBuffer, "UTF-8");
			JSONObject responseObj = new JSONObject(content);
			// status is read as a string and parsed, so "1" means success and any other number
			// leaves ret false with the stored rule unchanged. JSON and number-format errors are
			// not IOExceptions, so they leave run as exceptions after finally closes the response.
			int status = Integer.parseInt(responseObj.getString("status"));
			if (status == 1){
				JSONObject dataObj = responseObj.getJSONObject("data");
				String rule = dataObj.getString("rule");
				MachineParams.getInstance().setRule(rule);
				ret = true;
			}
		} catch (IOException ex){
			LogUtil.LogError(logger, "Catch IO Exception when get wblCode rule , Request Content:["
					+ content + "] Exception Message:"
					+ ex.getMessage());
			ret = false;
		} finally{
			if (response != null){
				try {
					response.close();
				} catch (IOException ex) {
					LogUtil.LogError(logger,
							"Catch an exception when close a http response :"
									+ ex.getMessage());
				}
			}
		}
		return ret;
	}
}
