/*
 * Asks the server which line codes this sorter may use and stores them in SorterParams. run posts
 * a token-signed request to the production or debug host and rejects a reply that contains the
 * token-failure text. On status 1 it saves the full list plus its first entry as the current line
 * code. The return value is true when codes were stored, null when the server sent an empty list,
 * and false when the token is rejected, the status is not 1 or IO fails.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.task.RSAEncrypt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebLineCodeCmd implements ICommand {
	public static final String NAME = "WebLineCodeCmd";
	/**
	 * WebAsyncTimeCmd also logs through this logger, so its messages appear under this class.
	 */
	protected static final Logger logger = Logger.getLogger(WebLineCodeCmd.class);
	private final String sorterParams;
	public WebLineCodeCmd(String sorterParams) {
		this.sorterParams = sorterParams;
	}
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		
		String urlPostFix = "/tads-sort-itf/expressSort/lineStarOrStop";
		String serverHost = SorterParams.getInstance().getServerHost();
		String serverPort = SorterParams.getInstance().getServerPort();
		
		// When data upload is disabled, the debug host and port are used in place of the
		// production ones.
		if (!SorterParams.getInstance().isNeedDataUpload()) {
			// test
			serverHost = SorterParams.getInstance().getDebugServerHost();
			serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		
		String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
		HttpPost postRequest = new HttpPost(url);
		String content = SortProtocolCreator.getInstance().createGetLineCode();
		LogUtil.LogError(logger,"req lince code:" + content);
		StringEntity contentEntity = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		postRequest.addHeader("Token", RSAEncrypt.getToken());
		postRequest.setEntity(contentEntity);
		CloseableHttpResponse response = null;
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");
			// The check runs on the raw text before JSON parsing, because the failure reply is
			// matched by substring.
			if(content.contains("Token认证失败"))
			{
				LogUtil.LogError(logger,"Token认证失败");
				return false;
			}
			LogUtil.LogError(logger,"res lince code:" + content);
			JSONObject responseObj = new JSONObject(content);
			// status arrives as a JSON string and is parsed to an int; a non-numeric value throws
			// NumberFormatException.
			int status = Integer.parseInt(responseObj.getString("status"));
			if (status != 1) {
				return ret;
			}
			// 获得lineCode
			JSONArray lineCodeArr = responseObj.getJSONArray("data");
			int length = lineCodeArr.length();
			// For example, data ["L01","L02"] stores both entries and makes L01 the current line
			// code.
			if (length > 0) {
				List<String> lineCode = new ArrayList<String>(length);
				for (int i = 0; i < length; i++) {
					lineCode.add(lineCodeArr.getString(i));
				}
				SorterParams.getInstance().setLineCodeList(lineCode);
				SorterParams.getInstance().setLineCode(lineCode.get(0));
				ret = true;
			} else {
				// Null marks an empty list apart from failure, so callers must check for null
				// before unboxing the result to boolean.
				ret = null;
			}
		} catch (IOException ex) {
			LogUtil.LogError(logger, "Catch IO Exception when request lineCode , Response Content:[" + content + 
					"] Exception Message:" + ex.getMessage());
			ret = false;
		}
		
		return ret;
	}

}
