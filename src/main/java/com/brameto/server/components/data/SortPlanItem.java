/*
 * Plain holder of one sort plan row with no logic of its own: each value goes in through a setter
 * and comes out through a getter, with nothing checked or converted on the way. machineCode,
 * recvFlag and ynFlag can only be set through this class, not read back.
 */
package com.brameto.server.components.data;

/**
 * One row of a sort plan: which chute a destination site goes to (JD fields) and the STO plan fields.
 */
public class SortPlanItem {
	/**
	 * The String fields stay null until their setters run, so a row filled from partial data hands
	 * null back from getters such as getSiteCode.
	 */
	private String siteCode;
	private String chuteCode1;
	private String sortMode;
	private String name;
	/**
	 * The int fields planId, itemId, recvFlag, ynFlag, factualSlot and slotPack start at 0, so an
	 * unset value reads the same as a stored 0.
	 */
	private int planId;
	private String siteName;
	private String siteNo;
	private int itemId;
	private String pkgLabelName;
	private String boxSiteCode;
	private String currChuteCode;
	private String subType;
	private String machineCode;
	private int recvFlag;
	private int ynFlag;
	private int factualSlot;
	private String packName;
	private int slotPack;
	private String nextStaCode;

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getChuteCode1() {
		return chuteCode1;
	}

	public void setChuteCode1(String chuteCode1) {
		this.chuteCode1 = chuteCode1;
	}

	public String getSortMode() {
		return sortMode;
	}

	public void setSortMode(String sortMode) {
		this.sortMode = sortMode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteNo() {
		return siteNo;
	}

	public void setSiteNo(String siteNo) {
		this.siteNo = siteNo;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getPkgLabelName() {
		return pkgLabelName;
	}

	public void setPkgLabelName(String pkgLabelName) {
		this.pkgLabelName = pkgLabelName;
	}

	public String getBoxSiteCode() {
		return boxSiteCode;
	}

	public void setBoxSiteCode(String boxSiteCode) {
		this.boxSiteCode = boxSiteCode;
	}

	public String getCurrChuteCode() {
		return currChuteCode;
	}

	public void setCurrChuteCode(String currChuteCode) {
		this.currChuteCode = currChuteCode;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}

	public void setRecvFlag(int recvFlag) {
		this.recvFlag = recvFlag;
	}

	public void setYnFlag(int ynFlag) {
		this.ynFlag = ynFlag;
	}

	public int getFactualSlot() {
		return factualSlot;
	}

	/**
	 * Stores the value as given with no range check, so a negative slot number is kept and
	 * returned unchanged by getFactualSlot.
	 */
	public void setFactualSlot(int factualSlot) {
		this.factualSlot = factualSlot;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public int getSlotPack() {
		return slotPack;
	}

	public void setSlotPack(int slotPack) {
		this.slotPack = slotPack;
	}

	public String getNextStaCode() {
		return nextStaCode;
	}

	public void setNextStaCode(String nextStaCode) {
		this.nextStaCode = nextStaCode;
	}
}
