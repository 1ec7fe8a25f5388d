package com.brameto.server.components;

import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Sends an alert text message through the SMS gateway, an outside service reached by an HTTP POST
 * to the remote server set in LuolaiCommonParams (RemoteStoServer, RemoteStoPort).
 */
public class SendAlertMessage {

	private static final Logger logger = Logger.getLogger(SendAlertMessage.class);

	/**
	 * Posts site, phone number and text as JSON; true when the gateway answers HTTP 200.
	 */
	public boolean DoSendMessage(String siteCode, String phoneNumber, String content) {
		boolean ret = false;
		String url = "http://" + LuolaiCommonParams.getInstance().getRemoteStoServer() + ":"
				+ LuolaiCommonParams.getInstance().getRemotePort() + "/";

		JSONObject messageObj = new JSONObject();
		messageObj.put("siteCode", siteCode);
		messageObj.put("phoneNumber", phoneNumber);
		messageObj.put("content", content);

		StringEntity contentEntity = new StringEntity(messageObj.toString(), "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		HttpPost postRequest = new HttpPost(url);
		postRequest.setEntity(contentEntity);

		CloseableHttpResponse response = null;
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			ret = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (IOException ex) {
			LogUtil.LogError(logger, "[SendAlertMessage] send to " + phoneNumber + " failed: " + ex.getMessage());
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (IOException ex) {
					LogUtil.LogError(logger, "[SendAlertMessage] close response failed: " + ex.getMessage());
				}
			}
		}
		return ret;
	}
}
