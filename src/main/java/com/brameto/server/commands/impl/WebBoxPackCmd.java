/*
 * Uploads a packed box to the server's addBox endpoint. run picks the production or debug host
 * through SorterParams and posts the JSON that SortProtocolCreator builds from the BoxInfo. It
 * returns true only when the reply's numeric code is 200. IO failures are logged and return false,
 * and the response is closed in finally.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.BoxInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebBoxPackCmd implements ICommand {
	public static final String NAME = "WebBoxPackCmd";
	private static final Logger logger = Logger.getLogger(WebBoxPackCmd.class);
	/**
	 * The box being uploaded; it is read only through SortProtocolCreator when the body is built.
	 */
	private final BoxInfo packInfo;
	
	public WebBoxPackCmd(BoxInfo packInfo) {
		this.packInfo = packInfo;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		
		String urlPostFix = "/services/smartDistribution/addBox";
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
		String content = SortProtocolCreator.getInstance().createSlotPackContent(packInfo);
		StringEntity contentEntity = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		postRequest.setEntity(contentEntity);
		CloseableHttpResponse response = null;
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");
			JSONObject responseObj = new JSONObject(content);
			// code must be a JSON number; getInt otherwise throws JSONException, which this method
			// does not catch.
			int status = responseObj.getInt("code");
			if (status == 200) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (IOException ex) {
			// Although the log labels it as request content, content holds the reply text if the
			// failure came after the body was read.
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
