/*
 * Plain mutable record of one wheel sorter's identity, status strings, hourly flow and counts of
 * exception-handling and emergency-stop areas, with a getter and a setter per field and no other
 * behaviour.
 */
package com.brameto.server.components.data;

import org.apache.log4j.Logger;

public class WheelSorterInfo {

	protected final static Logger logger = Logger.getLogger(WheelSorterInfo.class);

	private String sorterAddr; // 分拣机地址
	private String sorterName; // 分拣机名称
	private String sorterID; // 分拣机编号
	/**
	 * Status values here are strings, unlike CrossSorterInfo's int status, and nothing in this
	 * class defines or checks them.
	 */
	private String sorterStatus; // 分拣机当前状态

	/**
	 * Hourly flow is an int, and the counts below are ints with no range check; unset numbers read
	 * as 0 and unset strings as null.
	 */
	private int sorterModel; // 分拣机单小时流量
	private int obrNum; // 分拣机异常处理区数量
	private String obrStatus; // 异常处理区当前状态
	private int emergencyNum; // 急停区数量
	private String emergencyStatus; // 急停区当前状态

	public String getSorterAddr() {
		return sorterAddr;
	}

	public void setSorterAddr(String sorterAddr) {
		this.sorterAddr = sorterAddr;
	}

	public String getSorterName() {
		return sorterName;
	}

	public void setSorterName(String sorterName) {
		this.sorterName = sorterName;
	}

	public String getSorterID() {
		return sorterID;
	}

	public void setSorterID(String sorterID) {
		this.sorterID = sorterID;
	}

	public String getSorterStatus() {
		return sorterStatus;
	}

	public void setSorterStatus(String sorterStatus) {
		this.sorterStatus = sorterStatus;
	}

	public int getSorterModel() {
		return sorterModel;
	}

	public void setSorterModel(int sorterModel) {
		this.sorterModel = sorterModel;
	}

	public int getObrNum() {
		return obrNum;
	}

	public void setObrNum(int obrNum) {
		this.obrNum = obrNum;
	}

	public String getObrStatus() {
		return obrStatus;
	}

	public void setObrStatus(String obrStatus) {
		this.obrStatus = obrStatus;
	}

	public int getEmergencyNum() {
		return emergencyNum;
	}

	public void setEmergencyNum(int emergencyNum) {
		this.emergencyNum = emergencyNum;
	}

	public String getEmergencyStatus() {
		return emergencyStatus;
	}

	public void setEmergencyStatus(String emergencyStatus) {
		this.emergencyStatus = emergencyStatus;
	}

}
