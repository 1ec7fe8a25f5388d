package com.brameto.server.components.data;

/**
 * The package count of one supply platform, uploaded as sorting statistics to the STO static
 * server together with the site, supplier and device that report it.
 */
public class StaticInfo {
	/**
	 * The string identifiers stay null until set. No setter trims or checks them.
	 */
	private String siteCode;
	private String supplierID;
	private String deviceType;
	private String deviceID;
	/**
	 * The package count for the platform in platID. As an int it reads 0 when never set.
	 */
	private int numbers;
	/**
	 * Held as an int here, while VideoClient keeps its platID as a String.
	 */
	private int platID;
	private int supplierType;

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(String supplierID) {
		this.supplierID = supplierID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getNumbers() {
		return numbers;
	}

	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}

	public int getPlatID() {
		return platID;
	}

	public void setPlatID(int platID) {
		this.platID = platID;
	}

	public int getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(int supplierType) {
		this.supplierType = supplierType;
	}
}
