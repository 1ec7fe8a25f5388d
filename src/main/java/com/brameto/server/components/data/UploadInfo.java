package com.brameto.server.components.data;

/**
 * One record to upload to the WMS: either a finished LPN message kept in tt_lpn_upload
 * (lpn, uploadStatus, content) or a DWS weight row of tt_dws_packet_off (wayBill, wayDirection,
 * orderWeight, actWeight). The id is the row id in either table.
 */
public class UploadInfo {

	/**
	 * DataUploadTask sends getContent for finished-order records and reads the four DWS fields for
	 * weight records.
	 */
	private long id;
	private String lpn;
	private int uploadStatus;
	private String content;
	private String wayBill;
	private int wayDirection;
	/**
	 * Both weights are doubles and go into the outgoing JSON as numbers, with no rounding here.
	 */
	private double orderWeight;
	private double actWeight;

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
	public int getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getWayBill() {
		return wayBill;
	}
	public void setWayBill(String wayBill) {
		this.wayBill = wayBill;
	}
	public int getWayDirection() {
		return wayDirection;
	}
	public void setWayDirection(int wayDirection) {
		this.wayDirection = wayDirection;
	}
	public double getOrderWeight() {
		return orderWeight;
	}
	public void setOrderWeight(double orderWeight) {
		this.orderWeight = orderWeight;
	}
	public double getActWeight() {
		return actWeight;
	}
	public void setActWeight(double actWeight) {
		this.actWeight = actWeight;
	}

}
