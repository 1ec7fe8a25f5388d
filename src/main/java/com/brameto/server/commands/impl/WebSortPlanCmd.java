/*
 * Downloads the sort scheme for this machine and fills the caller's list with one SortPlanItem per
 * scheme detail. run clears the list, requests the scheme by the machine code from SorterParams
 * and, when code is 200, passes the reply's data object to parseSortPlan. parseSortPlan compares
 * the plan name and id with those stored in SorterParams. When both match it adds nothing and
 * returns true, so an unchanged plan leaves the list empty; otherwise it builds the items and then
 * records the new name and id. The list belongs to the caller and is emptied at the start of every
 * run.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortPlanItem;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebSortPlanCmd implements ICommand {
	public static final String NAME = "WebSortPlanCmd";
	private static final Logger logger = Logger.getLogger(WebSortPlanCmd.class);

	private final List<SortPlanItem> sortPlanItems;

	public WebSortPlanCmd(List<SortPlanItem> sortPlanItems) {
		this.sortPlanItems = sortPlanItems;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		// A null list returns false without any request.
		if (sortPlanItems == null) {
			return ret;
		}
		sortPlanItems.clear();
		String urlPostFix = "/services/sortScheme/getSortSchemeByMachineCode/";
		String serverHost = SorterParams.getInstance().getServerHost();
		String serverPort = SorterParams.getInstance().getServerPort();
		String url = "http://" + serverHost + ":" + serverPort + urlPostFix
				+ SorterParams.getInstance().getMachineCode();
		HttpGet sortPlanRequest = new HttpGet(url);

		CloseableHttpResponse response = null;
		String content = "None";
		try {
			response = WebCommandExecutor.getInstance().doHttpServiceByGet(sortPlanRequest);
			HttpEntity entity = response.getEntity();
			byte[] contentBuffer = EntityUtils.toByteArray(entity);
			content = new String(contentBuffer, "UTF-8");
			JSONObject responseObj = new JSONObject(content);
			int status = responseObj.getInt("code");
			// data is read before the status check, so a reply without a data object throws into
			// the catch even when its code is not 200.
			JSONObject dataObj = responseObj.getJSONObject("data");
			if (status == 200) {
				ret = parseSortPlan(dataObj);
				if (!ret) {
					sortPlanItems.clear();
				}
			} else {
				ret = false;
			}
		} catch (IOException ex) {
			LogUtil.LogError(logger, "Catch IO Exception when request sort plan info , Response Content:" + "[" + content
					+ "]" + " Exception Message:" + ex.getMessage());
			ret = false;
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Catch Unknown Exception when request sort plan info , Response Content:" + "["
					+ content + "]" + " Exception Message:" + ex.getMessage());
			// Drops the items added before a parse error, so the caller never gets a partial plan.
			sortPlanItems.clear();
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

	private Boolean parseSortPlan(JSONObject responseObj) {
		String name = responseObj.getString("name");
		int planId = responseObj.getInt("id");

		String currName = SorterParams.getInstance().getSortPlanName();
		int currPlanId = SorterParams.getInstance().getSortPlanId();
		// Example: with "A"/7 stored, a reply of "A"/7 returns true with no items, while "A"/8 is
		// parsed in full.
		if (name.equals(currName) && (currPlanId == planId)) {
			return true;
		}

		String machineCode = responseObj.getString("machineCode");
		String siteName = responseObj.getString("siteName");
		String sortMode = responseObj.getString("sortMode");
		String siteNo = responseObj.getString("siteNo");
		int recvFlag = responseObj.getInt("receFlag");
		int ynFlag = responseObj.getInt("yn");

		// This local array hides the field of the same name, so items reach the caller's list
		// through this.sortPlanItems.
		JSONArray sortPlanItems = responseObj.getJSONArray("sortSchemeDetailList");
		int sortPlanItemLen = sortPlanItems.length();
		// Each item repeats the plan-level fields. Any missing or wrongly typed key throws and
		// aborts the whole plan.
		for (int i = 0; i < sortPlanItemLen; i++) {
			JSONObject itemObj = sortPlanItems.getJSONObject(i);
			int itemId = itemObj.getInt("id");
			String pkgLableName = itemObj.getString("pkgLabelName");
			String boxSiteCode = itemObj.getString("boxSiteCode");
			String currChuteCode = itemObj.getString("currChuteCode");
			String siteCode = itemObj.getString("siteCode");
			String subType = itemObj.getString("subType");
			String chuteCode1 = itemObj.getString("chuteCode1");
			SortPlanItem sortPlanItem = new SortPlanItem();
			sortPlanItem.setName(name);
			sortPlanItem.setPlanId(planId);
			sortPlanItem.setMachineCode(machineCode);
			sortPlanItem.setSiteName(siteName);
			sortPlanItem.setSortMode(sortMode);
			sortPlanItem.setSiteNo(siteNo);
			sortPlanItem.setRecvFlag(recvFlag);
			sortPlanItem.setYnFlag(ynFlag);
			sortPlanItem.setItemId(itemId);
			sortPlanItem.setPkgLabelName(pkgLableName);
			sortPlanItem.setBoxSiteCode(boxSiteCode);
			sortPlanItem.setCurrChuteCode(currChuteCode);
			sortPlanItem.setSiteCode(siteCode);
			sortPlanItem.setSubType(subType);
			sortPlanItem.setChuteCode1(chuteCode1);
			this.sortPlanItems.add(sortPlanItem);
		}
		// The stored name and id change only after every item was read, so a plan whose parse
		// throws is fetched again.
		SorterParams.getInstance().setSortPlanName(name);
		SorterParams.getInstance().setSortPlanId(planId);
		return true;
	}
}
