/*
 * Groups the settings for one PLC entry: pipeline, address and car flag strings, an int lock
 * setting, a plat id range, two adjustment numbers and a layer. Every field has a plain getter and
 * setter, and no constructor sets defaults, so strings start null and ints start at 0.
 */
package com.brameto.server.components.data;

import org.apache.log4j.Logger;

public class PlcInfo {

	protected static final Logger logger = Logger.getLogger(PlcInfo.class);

	private String pipLine;
	private String plcAddr;
	private String carFlag;
	private int slotCanLock;
	/**
	 * The setters take any value, and nothing here checks that minPlatID is at most maxPlatID, so
	 * a reversed range is stored as given.
	 */
	private int minPlatID;
	private int maxPlatID;
	private int adjustPlatNumber;
	private int adjustSlotNumber;
	private int layer;

	public String getPlcAddr() {
		return plcAddr;
	}
	public void setPlcAddr(String plcAddr) {
		this.plcAddr = plcAddr;
	}
	public String getCarFlag() {
		return carFlag;
	}
	public void setCarFlag(String carFlag) {
		this.carFlag = carFlag;
	}
	public int getSlotCanLock() {
		return slotCanLock;
	}
	public void setSlotCanLock(int slotCanLock) {
		this.slotCanLock = slotCanLock;
	}
	public int getMinPlatID() {
		return minPlatID;
	}
	public void setMinPlatID(int minPlatID) {
		this.minPlatID = minPlatID;
	}
	public int getMaxPlatID() {
		return maxPlatID;
	}
	public void setMaxPlatID(int maxPlatID) {
		this.maxPlatID = maxPlatID;
	}
	public int getAdjustPlatNumber() {
		return adjustPlatNumber;
	}
	public void setAdjustPlatNumber(int adjustPlatNumber) {
		this.adjustPlatNumber = adjustPlatNumber;
	}
	public int getAdjustSlotNumber() {
		return adjustSlotNumber;
	}
	public void setAdjustSlotNumber(int adjustSlotNumber) {
		this.adjustSlotNumber = adjustSlotNumber;
	}
	public String getPipLine() {
		return pipLine;
	}
	public void setPipLine(String pipLine) {
		this.pipLine = pipLine;
	}
	public int getLayer() {
		return layer;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
}
