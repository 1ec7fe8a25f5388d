package com.brameto.server.components.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Returned SKUs of one slot to upload to the WMS. The outer object holds the slot and a map of
 * per-SKU entries of the same type, keyed by batch code and SKU barcode.
 */
public class UploadReturnSkuInfo {

	/**
	 * One class serves as both the per-slot holder and each SKU entry, so every entry also carries
	 * a map of its own.
	 */
	private long id;
	private int slotId;
	private String batchCode;
	private String skuBarcode;
	private String itemName;
	private int skuNum;
	/**
	 * Created with each object and final, so the map is never null. The getter returns this live
	 * map itself.
	 */
	private final ConcurrentHashMap<String, UploadReturnSkuInfo> uploadReturnSkuMap = new ConcurrentHashMap<>();

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getSlotId() {
		return slotId;
	}
	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}
	public String getBatchCode() {
		return batchCode;
	}
	public void setBatchCode(String batchCode) {
		this.batchCode = batchCode;
	}
	public String getSkuBarcode() {
		return skuBarcode;
	}
	public void setSkuBarcode(String skuBarcode) {
		this.skuBarcode = skuBarcode;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public int getSkuNum() {
		return skuNum;
	}
	public void setSkuNum(int skuNum) {
		this.skuNum = skuNum;
	}
	public ConcurrentHashMap<String, UploadReturnSkuInfo> getUploadReturnSkuMap() {
		return uploadReturnSkuMap;
	}

}
