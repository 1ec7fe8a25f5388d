/*
 * Sends a time-sync POST for one line code to the sort server and logs the local and remote
 * clocks. run takes the production host and port from SorterParams, or the debug pair when data
 * upload is off, and posts the JSON body built by SortProtocolCreator. It then parses a
 * status/data reply. The remote time is only logged, not applied to anything, and the command
 * reports success once any reply has parsed, whatever its status.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;

import java.io.IOException;
import java.sql.Timestamp;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebAsyncTimeCmd implements ICommand {
	public static final String NAME = "WebAsyncTimeCmd";
	private final String lineCode;
	public WebAsyncTimeCmd(String lineCode) {
		this.lineCode = lineCode;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		
		String urlPostFix = "/tads-sort-itf/expressSort/asyncTime";
		String serverHost = SorterParams.getInstance().getServerHost();
		String serverPort = SorterParams.getInstance().getServerPort();
		
		// When data upload is disabled, the debug host and port replace the production pair, so
		// test runs post to the debug server instead.
		if (!SorterParams.getInstance().isNeedDataUpload()) {
			// test
			serverHost = SorterParams.getInstance().getDebugServerHost();
			serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		
		String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
		HttpPost postRequest = new HttpPost(url);
		String content = SortProtocolCreator.getInstance().createAsynTimeContent(lineCode);
		StringEntity contentEntity = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		postRequest.setEntity(contentEntity);
		CloseableHttpResponse response = null;
		try {
			// The local timestamp is taken just before the request, so the two logged times can be
			// compared.
			Timestamp currentTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
			LogUtil.LogDebug(WebLineCodeCmd.logger, "asyn time current machine time:" + currentTime);
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");
			JSONObject responseObj = new JSONObject(content);
			// getInt throws the unchecked JSONException on a missing or non-numeric status, which
			// is not caught here because only IOException is handled.
			int status = responseObj.getInt("status");
			if (status == 1) {
				JSONObject dataObj = responseObj.getJSONObject("data");
				String resTime = dataObj.getString("time");
				LogUtil.LogDebug(WebLineCodeCmd.logger, "remote machine time:" + resTime);
			}
			// This is reached for any parsed reply, so a status other than 1 still returns true;
			// only an IOException yields false.
			ret = true;
		} catch (IOException ex) {
			// content still holds the request body if the failure came before the reply was read,
			// and the reply text otherwise.
			LogUtil.LogError(WebLineCodeCmd.logger, "Catch IO Exception when request lineCode , Response Content:[" + content + 
					"] Exception Message:" + ex.getMessage());
			ret = false;
		}
		return ret;
	}

}
