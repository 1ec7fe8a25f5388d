/*
 * Sends one parcel's sort request as JSON to the sort service and copies the answer into the
 * SortInfo given to the constructor. run picks the live or debug host from SorterParams, builds
 * the body with SortProtocolCreator, posts it through WebCommandExecutor and, when the reply's
 * Code is 200, stores the barcode and chute and returns true. Failures are not thrown: they set
 * the server error code on the same SortInfo, so callers read both the Boolean and that field.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebSortCodeCmd implements ICommand {
	public final static String NAME = "WebSortCodeCmd";
	private static final Logger logger = Logger.getLogger(NAME);
	private final SortInfo sortInfo;

	public WebSortCodeCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		String urlPostFix = "/AutoSort/Sort";
		String serverHost = SorterParams.getInstance().getServerHost();
		String serverPort = SorterParams.getInstance().getServerPort();
		// When data upload is off, the request goes to the debug server instead; the path stays
		// the same.
		if (!SorterParams.getInstance().isNeedDataUpload()) {
			serverHost = SorterParams.getInstance().getDebugServerHost();
			serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
		HttpPost postRequest = new HttpPost(url);
		String content = SortProtocolCreator.getInstance().createSortInfo(sortInfo);
		StringEntity contentEntity = new StringEntity(content, "UTF-8");

		LogUtil.LogDebug(logger, "query sort code:" + content);

		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		postRequest.setEntity(contentEntity);

		CloseableHttpResponse response = null;
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");

			LogUtil.LogDebug(logger, "response sort code:" + content);
			// The 400 text is only logged and parsing goes on, so a page that is not JSON throws
			// in the JSONObject constructor and ends in the catch with error 990.
			if (content.contains("400 Bad Request")) {
				LogUtil.LogError(logger, "Catch 400 error:response msg is" + content);
			}
			JSONObject responseObj = new JSONObject(content);
			int code = responseObj.getInt("Code");
			if (code == 200) {
				String barCode = responseObj.getString("Barcode");
				sortInfo.setBarcode(barCode);

				// The chute code is stored both as slot and as chute code
				int chuteCode = responseObj.getInt("ChuteCode");
				String siteCode = "";

				// Appends without clearing, so slots already in the SortInfo stay ahead of this
				// one; for example chute 17 becomes slot 17, chute code "17" and site code "17".
				sortInfo.getSlotsList().add(chuteCode);
				sortInfo.getChuteCodeList().add(String.valueOf(chuteCode));
				siteCode = String.valueOf(chuteCode);

				sortInfo.setSiteCode(siteCode);

				String message = "";
				Object obj = responseObj.opt("Message");
				if (obj != null) {
					message = obj.toString();
				}

				sortInfo.setErrorCodeSVR(code);

				ret = true;
			} else if (code > 0) {
				sortInfo.setErrorCodeSVR(code);
			}
		} catch (Exception ex) {
			// Every exception, whether network, missing key or bad JSON, maps to 990 and false.
			sortInfo.setErrorCodeSVR(990);

			LogUtil.LogError(logger, "Catch IO Exception when get sort code , Request Content:" + "[" + content + "]"
					+ " Exception Message:" + ex.getMessage());
			ret = false;
		} finally {
			// response stays null if the call threw, so only a received response is closed; a
			// failing close is logged and does not change ret.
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
