/*
 * Holds the changing state of one slot as a plain bean: identifiers, the raw JSONObject request,
 * counters for mail count and weight, int and boolean flags for lock, open, shadow and upload
 * states, and a map of OrderInfo entries keyed by string. The no-argument constructor sets most
 * primitive fields. It gives lpn and priorLightColor empty strings and skuMap an empty HashMap, so
 * callers can read those without null checks. The other string, JSON and Timestamp fields stay
 * null until they are set. Every accessor reads or writes its field directly, with no checks,
 * copying or locking.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SlotInfo {

	private String packageNum;
	private String packCode;

	/**
	 * The JSONObject is stored by reference, so later changes the caller makes to it show through
	 * getRequestObj.
	 */
	private JSONObject requestObj;
	private String slotId;
	private String sortInfoMode;
	
	/**
	 * The constructor does not set this field, so it starts at the int default of 0.
	 */
	private int isArriveSlotPack;
	
	private int mailCount;
	private double totalWeight;
	private long opID;
	private String lpn;
	private boolean isDeliver;
	/**
	 * The lock, open and shadow flags are ints, not booleans, and nothing here limits them to 0 or
	 * 1, so checks elsewhere must match the values actually written.
	 */
	private int isLocked;
	private int isOpen;

	private int lpnQty;
	
	private int uploadStatus;
	private int lpnStatus;
	private Map<String, OrderInfo> skuMap; //map<skuID, OrderInfo>
	private Timestamp beginTime;
	private int isShadow;
	private int lpnTaskInProcess;	// lpn scan in task mode
	
	private String priorLightColor;
	private boolean isPriorShadow;
	private String wayBill;
	private String lockMode;
	private boolean isDeleteOrder;
	
	
	public String getLockMode() {
		return lockMode;
	}
	public void setLockMode(String lockMode) {
		this.lockMode = lockMode;
	}
	/*
	 * constructor
	 */
	public SlotInfo(){
		this.mailCount = 0;
		this.totalWeight = 0;
		this.opID = 0;
		this.lpn = "";
		// isDeliver is the only flag that starts true, so a new slot reads as deliverable until
		// setDeliver(false) is called.
		this.isDeliver = true;
		this.isLocked = 0;
		this.isOpen = 0;
		this.lpnQty = 0;
		
		this.uploadStatus = 0;
		this.lpnStatus = 0;
		// Each instance creates its own map, so two SlotInfo objects share one only if setSkuMap
		// hands them the same map.
		this.skuMap = new HashMap<String, OrderInfo>();
		
		this.isShadow = 0;
		this.lpnTaskInProcess = 0;
		
		this.priorLightColor = "";
		this.isPriorShadow = false;
		this.isDeleteOrder = false;
	}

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
	public String getLpn() {
		return lpn;
	}
	public void setLpn(String lpn) {
		this.lpn = lpn;
	}
	public boolean isDeliver() {
		return isDeliver;
	}
	public void setDeliver(boolean isDeliver) {
		this.isDeliver = isDeliver;
	}
	public int getIsLocked() {
		return isLocked;
	}
	public void setIsLocked(int isLocked) {
		this.isLocked = isLocked;
	}
	
	public int getLpnQty() {
		return lpnQty;
	}
	public void setLpnQty(int lpnQty) {
		this.lpnQty = lpnQty;
	}
	/**
	 * Returns the live map, not a copy, and callers add and remove entries through it. It is a
	 * plain HashMap, so concurrent users need their own locking.
	 */
	public Map<String, OrderInfo> getSkuMap() {
		return skuMap;
	}
	/**
	 * Replaces the map reference outright, and passing null makes later getSkuMap callers see null
	 * instead of the empty map from the constructor.
	 */
	public void setSkuMap(Map<String, OrderInfo> skuMap) {
		this.skuMap = skuMap;
	}
	public int getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public Timestamp getBeginTime() {
		return beginTime;
	}
	/**
	 * Keeps the caller's Timestamp object, which can be changed, so changing it afterward also
	 * changes this slot's begin time.
	 */
	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}
	public int getLpnStatus() {
		return lpnStatus;
	}
	public void setLpnStatus(int lpnStatus) {
		this.lpnStatus = lpnStatus;
	}
	public int getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}
	public int getIsShadow() {
		return isShadow;
	}
	public void setIsShadow(int isShadow) {
		this.isShadow = isShadow;
	}
	public int getLpnTaskInProcess() {
		return lpnTaskInProcess;
	}
	public void setLpnTaskInProcess(int lpnTaskInProcess) {
		this.lpnTaskInProcess = lpnTaskInProcess;
	}
	public String getPriorLightColor() {
		return priorLightColor;
	}
	public void setPriorLightColor(String priorLightColor) {
		this.priorLightColor = priorLightColor;
	}
	public boolean isPriorShadow() {
		return isPriorShadow;
	}
	public void setPriorShadow(boolean isPriorShadow) {
		this.isPriorShadow = isPriorShadow;
	}
	public String getWayBill() {
		return wayBill;
	}
	public void setWayBill(String wayBill) {
		this.wayBill = wayBill;
	}
	public boolean isDeleteOrder() {
		return isDeleteOrder;
	}
	public void setDeleteOrder(boolean isDeleteOrder) {
		this.isDeleteOrder = isDeleteOrder;
	}
	
}
