/*
 * Describes one lpn record: its id, quantities, slot, upload status, waybill and an OrderInfo map,
 * plus a group of DWS fields and timestamps. The constructor zeroes the counters, clears
 * isPacketOn and creates an empty HashMap. lpn, wayBill, deliverName and all three timestamps stay
 * null until their setters run, and the accessors store and return values as given.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class LpnInfo {

	private String lpn;
	private long id;
	private Timestamp beginTime;

	/**
	 * lpnQty and actQty are separate counters, and nothing here keeps actQty at or below lpnQty,
	 * so any comparison of the two is up to the caller.
	 */
	private int lpnQty;
	private int actQty;
	private int slot;

	private int uploadStatus;
	private Map<String, OrderInfo> skuMap; 			//map<skuID, OrderInfo>
	private String wayBill;
	
	/*
	 * DWS
	 */
	private String deliverName;
	/**
	 * dwsSlot is set apart from slot and nothing links the two, so a record can carry different
	 * numbers in each.
	 */
	private int dwsSlot;
	private Timestamp orderCheckedTime;
	private boolean isPacketOn;
	
	private Timestamp scanTime;
	
	public Timestamp getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}
	public int getLpnQty() {
		return lpnQty;
	}
	public void setLpnQty(int lpnQty) {
		this.lpnQty = lpnQty;
	}
	public int getActQty() {
		return actQty;
	}
	public void setActQty(int actQty) {
		this.actQty = actQty;
	}
	public int getSlot() {
		return slot;
	}
	public void setSlot(int slot) {
		this.slot = slot;
	}
	public int getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	/**
	 * Returns the same map instance held here, so edits made through it change this record
	 * directly.
	 */
	public Map<String, OrderInfo> getSkuMap() {
		return skuMap;
	}
	/**
	 * Replaces the map set up in the constructor, so a null argument leaves getSkuMap returning
	 * null.
	 */
	public void setSkuMap(Map<String, OrderInfo> skuMap) {
		this.skuMap = skuMap;
	}
	public LpnInfo(){
		this.id = 0;
		this.lpnQty = 0;
		this.actQty= 0;
		this.uploadStatus = 0;
		this.skuMap = new HashMap<String, OrderInfo>();
		this.dwsSlot = 0;
		this.isPacketOn = false;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getLpn() {
		return lpn;
	}
	public void setLpn(String lpn) {
		this.lpn = lpn;
	}
	public String getWayBill() {
		return wayBill;
	}
	public void setWayBill(String wayBill) {
		this.wayBill = wayBill;
	}
	public String getDeliverName() {
		return deliverName;
	}
	public void setDeliverName(String deliverName) {
		this.deliverName = deliverName;
	}
	public int getDwsSlot() {
		return dwsSlot;
	}
	public void setDwsSlot(int dwsSlot) {
		this.dwsSlot = dwsSlot;
	}
	public Timestamp getOrderCheckedTime() {
		return orderCheckedTime;
	}
	public void setOrderCheckedTime(Timestamp orderCheckedTime) {
		this.orderCheckedTime = orderCheckedTime;
	}
	public Timestamp getScanTime() {
		return scanTime;
	}
	public void setScanTime(Timestamp scanTime) {
		this.scanTime = scanTime;
	}
	public boolean isPacketOn() {
		return isPacketOn;
	}
	public void setPacketOn(boolean isPacketOn) {
		this.isPacketOn = isPacketOn;
	}
}
