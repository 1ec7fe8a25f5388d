/*
 * Uploads one sort result to the sort service and reports whether the service accepted it. run
 * chooses the live or debug host from SorterParams, builds the JSON body with SortProtocolCreator,
 * adds a Token header from RSAEncrypt and posts through WebCommandExecutor. It returns true only
 * when the reply's status parses to 1.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortResult;
import com.brameto.server.task.RSAEncrypt;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebSortResultCmd implements ICommand {
	public final static String NAME = "WebSortResultCmd";
	private static final Logger logger = Logger.getLogger(NAME);
	private final SortResult sortResult;

	public WebSortResultCmd(SortResult sortResult) {
		this.sortResult = sortResult;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		String urlPostFix = "/tads-sort-itf/expressSort/uploadSortResult";
		String serverHost = SorterParams.getInstance().getServerHost();
		String serverPort = SorterParams.getInstance().getServerPort();
		// With data upload off, results go to the debug server on the same path.
		if (!SorterParams.getInstance().isNeedDataUpload()) {
			serverHost = SorterParams.getInstance().getDebugServerHost();
			serverPort = SorterParams.getInstance().getDebugServerPort();
		}

		String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
		HttpPost postRequest = new HttpPost(url);
		String content = SortProtocolCreator.getInstance().createUploadSortResult(sortResult);
		StringEntity contentEntity = new StringEntity(content, "UTF-8");

		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		// getToken is called again for every upload.
		postRequest.addHeader("Token", RSAEncrypt.getToken());
		postRequest.setEntity(contentEntity);
		LogUtil.LogDebug(logger, "upload sort content:" + content);
		CloseableHttpResponse response = null;
		// Only IOException is caught here. A reply that is not JSON, has no status or has a
		// non-numeric status throws out of run once the finally block has closed the response.
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");
			// The 400 text is only logged; the JSON parse that follows then throws out of run.
			if (content.contains("400 Bad Request")) {
				LogUtil.LogError(logger, "Catch 400 error:response msg is" + content);
			}
			LogUtil.LogDebug(logger, "upload sort result:" + content);
			JSONObject responseObj = new JSONObject(content);
			int status = Integer.parseInt(responseObj.getString("status"));
			// Any status other than 1 leaves ret false and writes no error log.
			if (status == 1) {
				ret = true;
			}
		} catch (IOException ex) {
			LogUtil.LogError(logger, "Catch IO Exception when upload sort result , Request Content:" + "[" + content
					+ "]" + " Exception Message:" + ex.getMessage());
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
