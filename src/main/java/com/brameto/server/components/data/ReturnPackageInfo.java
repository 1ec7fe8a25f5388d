/*
 * Describes one returned package item by id, batch code, item name, sku barcode, count and logic
 * slot. Each item also holds a ConcurrentHashMap of further ReturnPackageInfo entries.
 */
package com.brameto.server.components.data;

import java.util.concurrent.ConcurrentHashMap;

public class ReturnPackageInfo {

	private long id;	/*日志自增Id*/
	private String batchCode;	/*信息码*/
	private String itemName;	/*商品名称*/
	private String skuBarcode;	/*商品条码*/
	private int skuNumber;	/*包裹内商品数量*/
	private String logicSlot;
	/**
	 * The map is final and built per instance with no setter, so callers fill it through
	 * getReturnPackageInfo. ConcurrentHashMap rejects null keys and null values.
	 */
	private final ConcurrentHashMap<String, ReturnPackageInfo> returnPackageInfo = new ConcurrentHashMap<>();	/*returnMap<商品条码, 商品消息实体>*/
	
	public String getLogicSlot() {
		return logicSlot;
	}
	public void setLogicSlot(String logicSlot) {
		this.logicSlot = logicSlot;
	}
	public ConcurrentHashMap<String, ReturnPackageInfo> getReturnPackageInfo() {
		return returnPackageInfo;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getSkuBarcode() {
		return skuBarcode;
	}
	public void setSkuBarcode(String skuBarcode) {
		this.skuBarcode = skuBarcode;
	}
	public String getBatchCode() {
		return batchCode;
	}
	public void setBatchCode(String batchCode) {
		this.batchCode = batchCode;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public int getSkuNumber() {
		return skuNumber;
	}
	public void setSkuNumber(int skuNumber) {
		this.skuNumber = skuNumber;
	}

}
