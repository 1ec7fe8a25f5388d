/*
 * Asks the sort service where a parcel goes and stores the chutes, site code, sort mode, raw reply
 * code and a mapped server error code on the SortInfo given to the constructor. run posts the JSON
 * from SortProtocolCreator to the production host, parses the reply and passes it to
 * handleWithReturnCode, which calls getChuteCodes and getSiteCode and merges their results into
 * one error code. run returns true whenever a JSON reply was parsed and handled, even when the
 * service reported an error. It returns false only on an exception, with error 11 for I/O and 9
 * for anything else.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class WebSortInfoCmd implements ICommand {
	public static final String NAME = "WebSortInfoCmd";

	private static final Logger logger = Logger.getLogger(WebSortInfoCmd.class);

	private final SortInfo sortInfo;

	public WebSortInfoCmd(SortInfo sortInfo) {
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
		// Always uses the production host, whatever the data-upload setting.
		String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
		HttpPost postRequest = new HttpPost(url);
		String content = SortProtocolCreator.getInstance().createSortInfo(sortInfo);
		StringEntity contentEntity = new StringEntity(content, "UTF-8");

		/* 类型为json */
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

			// A missing or null code gives error code 12 but still returns true.
			if (responseObj.has("code") && (!responseObj.isNull("code"))) {
				handleWithReturnCode(responseObj);
			} else {
				sortInfo.setErrorCodeSVR(12);
			}
			ret = true;
			LogUtil.LogDebug(logger, "[WebSortInfoCmd] Response Content:" + "[" + content + "]"
					+ " Response Content:" + "[" + responseObj.toString() + "]");
		} catch (IOException ex) {
			LogUtil.LogError(logger, "Catch IO Exception when request sort info , Request Content:" + "[" + content
					+ "]" + " Exception Message:" + ex.getMessage());
			sortInfo.setErrorCodeSVR(11);
			ret = false;
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Catch Unkown Exception when request sort info , Request Content:" + "[" + content
					+ "]" + " Exception Message:" + ex.getMessage());
			sortInfo.setErrorCodeSVR(9);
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

	/**
	 * Replaces the slot and chute lists with the returned array, keeping each entry both as an int
	 * slot and as its string; an empty array leaves the old lists in place. A non-numeric entry
	 * makes parseInt throw, which run maps to error 9, possibly after some entries were added.
	 * Always returns 0.
	 */
	private int getChuteCodes(JSONObject responseObj) {
		int errorCode = 0;
		JSONArray chuteCodeArray = responseObj.getJSONArray("chuteCode");
		int chuteCodelength = chuteCodeArray.length();
		if (chuteCodelength > 0) {
			sortInfo.getSlotsList().clear();
			sortInfo.getChuteCodeList().clear();
		}
		for (int i = 0; i < chuteCodelength; i++) {
			String slotId = chuteCodeArray.getString(i);
			sortInfo.getSlotsList().add(Integer.parseInt(slotId));
			sortInfo.getChuteCodeList().add(slotId);
		}
		return errorCode;
	}

	/**
	 * Only the first site code is used. Two site values map to errors 15 and 16, any other value
	 * gives 0, and an empty array leaves the site code unchanged.
	 */
	private int getSiteCode(JSONObject responseObj) {
		int errorCode = 0;
		JSONArray siteCodeArray = responseObj.getJSONArray("siteCode");
		int siteCodelength = siteCodeArray.length();
		if (siteCodelength > 0) {
			String siteCode = siteCodeArray.getString(0);
			sortInfo.setSiteCode(siteCode);
			if (siteCode.equals("EXP120")) {
				errorCode = 15;
			} else if (siteCode.equals("EXP130")) {
				errorCode = 16;
			}
		}
		return errorCode;
	}

	/**
	 * A missing site code (14) overrides a missing chute list (13), while a site error of 15 or 16
	 * counts only when the chutes were fine. For example, no chutes and site "EXP120" give 13, and
	 * no chutes and no site give 14.
	 */
	private void handleWithReturnCode(JSONObject responseObj) {
		int errorCode = 0;
		int code = responseObj.getInt("code");
		// The raw service code is kept before it is mapped below.
		sortInfo.setWebJDCode(code);
		if (code == 200) {
			if (responseObj.has("chuteCode") && (!responseObj.isNull("chuteCode"))) {
				errorCode = getChuteCodes(responseObj);
			} else {
				errorCode = 13;
				sortInfo.setErrorCodeSVR(errorCode);
				sortInfo.getSlotsList().clear();
				sortInfo.getChuteCodeList().clear();
			}

			if (responseObj.has("siteCode") && (!responseObj.isNull("siteCode"))) {
				int siteErrorCode = getSiteCode(responseObj);
				if (errorCode == 0) {
					errorCode = siteErrorCode;
				}
			} else {
				errorCode = 14;
				sortInfo.setErrorCodeSVR(errorCode);
				sortInfo.setSiteCode("No-Site-Code");
			}

			if (responseObj.has("sortMode") && (!responseObj.isNull("sortMode"))) {
				String sortMode = responseObj.getString("sortMode");
				sortInfo.setSortMode(sortMode);
			} else {
				// A missing or null sortMode falls back to "1".
				sortInfo.setSortMode("1");
			}
		} else {
			// 400 and 402 both map to 400, 500 maps to 9 and 1000 maps to 10; any other non-200
			// code leaves 0, so the SortInfo then reads as no error.
			switch (code) {
			case 400: {
				errorCode = 400;
				break;
			}
			case 402: {
				errorCode = 400;
				break;
			}
			case 500: {
				errorCode = 9;
				break;
			}
			case 1000: {
				errorCode = 10;
				break;
			}
			default: {
			}
			}
		}
		// Overwrites the codes set inside the branches above, so callers see only the merged
		// value.
		sortInfo.setErrorCodeSVR(errorCode);
	}

}
