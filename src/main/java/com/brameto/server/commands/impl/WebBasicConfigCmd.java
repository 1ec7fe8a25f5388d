/*
 * Loads the sorting line's basic configuration and spreads it into shared state. run posts a
 * token-signed request to the production or debug host. From a status 1 reply it copies maxTimes,
 * warnWeight and warnSum into MachineParams. For each sortInfos entry it adds exception slots to
 * the TrashSlotInfo passed in and puts a VideoSortInfo into SlotManager keyed by complementCode.
 * The existing collections are added to, not cleared first.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.components.data.VideoSortInfo;
import com.brameto.server.task.RSAEncrypt;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebBasicConfigCmd implements ICommand {
	public static final String NAME = "WebBasicConfigCmd";
	protected static final Logger logger = Logger.getLogger(WebBasicConfigCmd.class);
	/**
	 * The caller's object; its trash slot collection is filled in place by run.
	 */
	private final TrashSlotInfo trashSlotInfo;
	
	public WebBasicConfigCmd(TrashSlotInfo trashSlotInfo) {
		this.trashSlotInfo = trashSlotInfo;
	}
	
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		
		// 获取基本配置
		
		String urlPostFix = "/tads-sort-itf/expressSort/getLineInfo";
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
		String content = SortProtocolCreator.getInstance().createGetBasicConfig();
		StringEntity contentEntity = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
		// The Token header carries RSAEncrypt.getToken(), computed afresh for each request.
		postRequest.addHeader("Token", RSAEncrypt.getToken());
		postRequest.setEntity(contentEntity);
		CloseableHttpResponse response = null;
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");
			JSONObject responseObj = new JSONObject(content);
			// Here status arrives as a JSON string, so it is parsed; a non-numeric value throws
			// NumberFormatException, which is not caught.
			int status = Integer.parseInt(responseObj.getString("status"));
			if (status == 1) {
				JSONObject dataObj = responseObj.getJSONObject("data");
				String maxTimes = dataObj.getString("maxTimes");
				MachineParams.getInstance().setMaxTimes(maxTimes);
				String warnWeight = dataObj.getString("warnWeight");
				MachineParams.getInstance().setWarnWeight(warnWeight);
				String warnSum = dataObj.getString("warnSum");
				MachineParams.getInstance().setWarnSum(warnSum);
				JSONArray sortInfosArr = dataObj.getJSONArray("sortInfos");
				int length = sortInfosArr.length();
				// An empty list is only logged; run still returns true with no slots loaded.
				if (length == 0) {
					LogUtil.LogError(logger,"sortInfos size 0");
				}
				// Collects every raw entry so they go out in one debug log after the loop.
				StringBuilder strBuilder = new StringBuilder();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = sortInfosArr.getJSONObject(i);
					strBuilder.append(itemObj.toString());
					String sortCode = itemObj.getString("sortCode");
					// 目的地名称为可选字段
					String destName = "";
					// A missing key and a JSON null both leave destName as the empty string.
					if (itemObj.has("destOrgName") && !itemObj.isNull("destOrgName")) {
						 destName = itemObj.getString("destOrgName");
					}
					
					String sortCodetype = itemObj.getString("sortCodetype");
					
					String complementCode = itemObj.getString("complementCode");
					
					// 更新trash slot
					if (sortCodetype.contains("异常")) {
						LogUtil.LogDebug(logger,"exception sort code:" + sortCode);
						int trashSlotId = Integer.parseInt(sortCode);
						trashSlotInfo.getTrashSlots().add(trashSlotId);
					}
					// 更新格口信息
					VideoSortInfo videoSortInfo = new VideoSortInfo();
					videoSortInfo.setSortCode(sortCode);
					videoSortInfo.setDestName(destName);
					videoSortInfo.setSortCodetype(sortCodetype);
					
					videoSortInfo.setComplementCode(complementCode);
					// Keyed by complementCode, so a later entry with the same complementCode
					// replaces the earlier one; exception slots are stored here as well.
					SlotManager.getInstance().getVideoSortInfos().put(complementCode, videoSortInfo);
				}
				LogUtil.LogDebug(logger, strBuilder.toString());
				// True only for a status 1 reply that was fully parsed.
				ret = true;
			}
		} catch (IOException ex) {
			LogUtil.LogError(logger, "Catch IO Exception when request machineParams , Response Content:[" + content +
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
