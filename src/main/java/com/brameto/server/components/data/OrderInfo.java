/*
 * Holds one order line for an lpn and sku: wave, task and lock mode strings, quantities for sku,
 * lpn, scanned and packed-off units, a weight, and int fields for status, priority, direction and
 * a cancel mark. It has only field accessors and no logic.
 */
package com.brameto.server.components.data;

public class OrderInfo {
	/**
	 * orderID is a boxed Long, so it is null until set, and unboxing it into a long before then
	 * throws NullPointerException.
	 */
	private Long orderID;
	private String waveID;
	private String taskID;
	private String lpn;
	private String skuID;
	private String skuBarcode;
	private int skuQty;
	private int lpnQty;
	private int status;
	/**
	 * The explicit zeros on this line and the ones below match Java's defaults, and status, skuQty
	 * and lpnQty get the same 0 without them.
	 */
	private int scanQty = 0;	//boxed qty
	private int packOffQty = 0; //packed off qty
	private int priority = 0;	//order priority
	/**
	 * A double with no unit or range checked here, so the caller decides how it is measured.
	 */
	private double lpnWeight;
	private int wayDirection = 0;
	private int isCancelOrder = 0;// 拣选订单取消标记
	/**
	 * A plain string with no link in this class to SlotInfo's lockMode, so keeping the two in step
	 * is up to callers.
	 */
	private String lockMode;

	public String getLockMode() {
		return lockMode;
	}

	public void setLockMode(String lockMode) {
		this.lockMode = lockMode;
	}

	public String getWaveID() {
		return waveID;
	}

	public void setWaveID(String waveID) {
		this.waveID = waveID;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getLpn() {
		return lpn;
	}

	public void setLpn(String lpn) {
		this.lpn = lpn;
	}

	public String getSkuID() {
		return skuID;
	}

	public void setSkuID(String skuID) {
		this.skuID = skuID;
	}

	public String getSkuBarcode() {
		return skuBarcode;
	}

	public void setSkuBarcode(String skuBarcode) {
		this.skuBarcode = skuBarcode;
	}

	public int getSkuQty() {
		return skuQty;
	}

	public void setSkuQty(int skuQty) {
		this.skuQty = skuQty;
	}

	public int getLpnQty() {
		return lpnQty;
	}

	public void setLpnQty(int lpnQty) {
		this.lpnQty = lpnQty;
	}

	public double getLpnWeight() {
		return lpnWeight;
	}

	public void setLpnWeight(double lpnWeight) {
		this.lpnWeight = lpnWeight;
	}

	public int getWayDirection() {
		return wayDirection;
	}

	public void setWayDirection(int wayDirection) {
		this.wayDirection = wayDirection;
	}

	public int getScanQty() {
		return scanQty;
	}

	public void setScanQty(int scanQty) {
		this.scanQty = scanQty;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Long getOrderID() {
		return orderID;
	}

	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}

	public int getPackOffQty() {
		return packOffQty;
	}

	public void setPackOffQty(int packOffQty) {
		this.packOffQty = packOffQty;
	}

	public int getIsCancelOrder() {
		return isCancelOrder;
	}

	public void setIsCancelOrder(int isCancelOrder) {
		this.isCancelOrder = isCancelOrder;
	}
	
}
