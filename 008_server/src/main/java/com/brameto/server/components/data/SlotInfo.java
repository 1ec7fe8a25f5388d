/*
 * Mutable holder for one slot's package state: package number, pack code, slot ID, the request
 * JSON, a sort-info mode and an arrive flag, plus a mail count, total weight and operation ID.
 * Every field is read and written only through plain getters and setters, with no validation.
 */
package com.brameto.server.components.data;

import org.json.JSONObject;

public class SlotInfo {

	private String packageNum;
	private String packCode;
	/**
	 * The setter just assigns the reference, so later changes the owner makes to the same
	 * JSONObject show through getRequestObj.
	 */
	private JSONObject requestObj;
	private String slotId;
	private String sortInfoMode;
	private int isArriveSlotPack;
	/**
	 * These start at zero, and their setters replace the value rather than add to it, so callers
	 * must compute any running total themselves.
	 */
	private int mailCount = 0;
	private double totalWeight = 0;
	private long opID = 0;

	public String getPackageNum() {
		return packageNum;
	}

	public String getPackCode() {
		return packCode;
	}
	
	public JSONObject getRequestObj() {
		return requestObj;
	}
	
	public String getSlotId() {
		return slotId;
	}
	
	public String getSortInfoMode() {
		return sortInfoMode;
	}

	public void setPackageNum(String packageNum) {
		this.packageNum = packageNum;
	}

	public void setPackCode(String packCode) {
		this.packCode = packCode;
	}

	public void setRequestObj(JSONObject requestObj) {
		this.requestObj = requestObj;
	}
	
	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}
	
	public void setSortInfoMode(String sortInfoMode) {
		this.sortInfoMode = sortInfoMode;
	}

	public int getIsArriveSlotPack() {
		return isArriveSlotPack;
	}

	public void setIsArriveSlotPack(int isArriveSlotPack) {
		this.isArriveSlotPack = isArriveSlotPack;
	}

	public int getMailCount() {
		return mailCount;
	}

	public void setMailCount(int mailCount) {
		this.mailCount = mailCount;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

	public long getOpID() {
		return opID;
	}

	public void setOpID(long opID) {
		this.opID = opID;
	}
	
}
