/*
 * Mutable record of one parcel on a wheel sorter, holding identifiers, barcodes, dimensions,
 * assigned and actual slots, error codes, raw PLC data and several timestamps.
 * WheelSortInfoManager.createSortInfo sets sortingId and currentTime, and addSortInfo keys the
 * record by plcId. handlerOverTimePacketOnInfo drops the record once currentTime is more than 20
 * minutes old.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class WheelSortInfo {

	protected final static Logger logger = Logger.getLogger(WheelSortInfo.class);

	private String sortingId; // 分拣记录的唯一标识ID
	private String sorterID; // 轮式分拣机编号
	private String barcode; // 条码1 - 国内订单条码

	/**
	 * Starts as an empty list; setBarcodeList replaces it with whatever is passed, including null,
	 * and getBarcodeList returns the live list.
	 */
	private List<String> barcodeList = new LinkedList<String>(); // 条码组
	/**
	 * Dimensions and volume are kept as strings, with no parsing or checks in this class.
	 */
	private String packageLength; // 包裹长
	private String packageWidth; // 包裹宽
	private String packageHeight; // 包裹高
	private String packageVolume; // 包裹体积
	/**
	 * The assigned slot and the actual slot are separate ints, so they can differ, and both read 0
	 * until set.
	 */
	private int serverSlotId; // 服务器分配的仓位
	private int droppedSlotId; // 包裹实际下落仓位
	private int errorCodeSVR; // 服务器反馈错误号
	private int errorCodePLC; // PLC反馈错误号

	/**
	 * This value is the map key in WheelSortInfoManager, so keep it unchanged once the record has
	 * been added there.
	 */
	private String plcId; // PLC连接的ID
	/**
	 * The array reference is stored and returned as is, so a change made through any holder is
	 * seen by all of them.
	 */
	private byte[] plcLdBuf; // 当前扫描的包裹数据

	private String scannedMode; // 扫描模式(包裹到位/包裹溢出)
	/**
	 * Same rule as barcodeList: an empty list at first, replaced by reference through the setter.
	 */
	private List<Integer> slotsList = new LinkedList<Integer>(); // 仓位组

	private Timestamp packetOnTime; // 收到包裹时间
	private Timestamp packetOffTime; // 收到成功通知时间
	private Timestamp recordTime; // 记录包裹的时间
	private int weight; // 包裹重量
	/**
	 * Holds epoch milliseconds from System.currentTimeMillis when the record comes from
	 * createSortInfo. It is 0 for a record built directly, which the 20-minute check treats as
	 * long expired.
	 */
	private long currentTime; // 登记包裹时间

	public String getSortingId() {
		return sortingId;
	}

	public void setSortingId(String sortingId) {
		this.sortingId = sortingId;
	}

	public String getSorterID() {
		return sorterID;
	}

	public void setSorterID(String sorterID) {
		this.sorterID = sorterID;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public List<String> getBarcodeList() {
		return barcodeList;
	}

	public void setBarcodeList(List<String> barcodeList) {
		this.barcodeList = barcodeList;
	}

	public String getPackageLength() {
		return packageLength;
	}

	public void setPackageLength(String packageLength) {
		this.packageLength = packageLength;
	}

	public String getPackageWidth() {
		return packageWidth;
	}

	public void setPackageWidth(String packageWidth) {
		this.packageWidth = packageWidth;
	}

	public String getPackageHeight() {
		return packageHeight;
	}

	public void setPackageHeight(String packageHeight) {
		this.packageHeight = packageHeight;
	}

	public String getPackageVolume() {
		return packageVolume;
	}

	public void setPackageVolume(String packageVolume) {
		this.packageVolume = packageVolume;
	}

	public int getServerSlotId() {
		return serverSlotId;
	}

	public void setServerSlotId(int serverSlotId) {
		this.serverSlotId = serverSlotId;
	}

	public int getDroppedSlotId() {
		return droppedSlotId;
	}

	public void setDroppedSlotId(int droppedSlotId) {
		this.droppedSlotId = droppedSlotId;
	}

	public int getErrorCodeSVR() {
		return errorCodeSVR;
	}

	public void setErrorCodeSVR(int errorCodeSVR) {
		this.errorCodeSVR = errorCodeSVR;
	}

	public int getErrorCodePLC() {
		return errorCodePLC;
	}

	public void setErrorCodePLC(int errorCodePLC) {
		this.errorCodePLC = errorCodePLC;
	}

	public String getPlcId() {
		return plcId;
	}

	public void setPlcId(String plcId) {
		this.plcId = plcId;
	}

	public byte[] getPlcLdBuf() {
		return plcLdBuf;
	}

	public void setPlcLdBuf(byte[] plcLdBuf) {
		this.plcLdBuf = plcLdBuf;
	}

	public String getScannedMode() {
		return scannedMode;
	}

	public void setScannedMode(String scannedMode) {
		this.scannedMode = scannedMode;
	}

	public List<Integer> getSlotsList() {
		return slotsList;
	}

	public void setSlotsList(List<Integer> slotsList) {
		this.slotsList = slotsList;
	}

	public Timestamp getPacketOnTime() {
		return packetOnTime;
	}

	public void setPacketOnTime(Timestamp packetOnTime) {
		this.packetOnTime = packetOnTime;
	}

	public Timestamp getPacketOffTime() {
		return packetOffTime;
	}

	public void setPacketOffTime(Timestamp packetOffTime) {
		this.packetOffTime = packetOffTime;
	}

	public Timestamp getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Timestamp recordTime) {
		this.recordTime = recordTime;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

}
