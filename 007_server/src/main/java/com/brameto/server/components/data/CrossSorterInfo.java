/*
 * Plain mutable record of one cross-belt sorter's identity, status, speed figures and equipment
 * counts, with a getter and a setter per field and no other behaviour.
 */
package com.brameto.server.components.data;

import org.apache.log4j.Logger;

/**
 * 交叉带分拣机信息类
 */
public class CrossSorterInfo {

	protected final static Logger logger = Logger.getLogger(CrossSorterInfo.class);

	private String sorterAddr; // 分拣机地址
	private String sorterName; // 分拣机名称
	private int sorterLayer; // 分拣机层号
	/**
	 * Status is a bare int code that nothing here defines or checks, and it reads as 0 until it is
	 * set.
	 */
	private int sorterStatus; // 分拣机当前状态
	private double sorterSpeed; // 分拣机速度
	/**
	 * Flow rate is a double here, whereas WheelSorterInfo keeps its sorterModel as an int.
	 */
	private double sorterModel; // 分拣机流速
	/**
	 * The counts below are plain ints with no range check, so the setters accept zero or negative
	 * values, and an unset count reads as 0.
	 */
	private int platNum; // 分拣机格口数量
	private int carNum; // 分拣机小车数量
	private int slotNum; // 分拣机仓位数量
	private int obrNum; // 分拣机异常处理区数量
	private int grayScanNum; // 分拣机灰码扫描区数量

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

	public int getSorterLayer() {
		return sorterLayer;
	}

	public void setSorterLayer(int sorterLayer) {
		this.sorterLayer = sorterLayer;
	}

	public int getSorterStatus() {
		return sorterStatus;
	}

	public void setSorterStatus(int sorterStatus) {
		this.sorterStatus = sorterStatus;
	}

	public double getSorterSpeed() {
		return sorterSpeed;
	}

	public void setSorterSpeed(double sorterSpeed) {
		this.sorterSpeed = sorterSpeed;
	}

	public double getSorterModel() {
		return sorterModel;
	}

	public void setSorterModel(double sorterModel) {
		this.sorterModel = sorterModel;
	}

	public int getPlatNum() {
		return platNum;
	}

	public void setPlatNum(int platNum) {
		this.platNum = platNum;
	}

	public int getCarNum() {
		return carNum;
	}

	public void setCarNum(int carNum) {
		this.carNum = carNum;
	}

	public int getSlotNum() {
		return slotNum;
	}

	public void setSlotNum(int slotNum) {
		this.slotNum = slotNum;
	}

	public int getObrNum() {
		return obrNum;
	}

	public void setObrNum(int obrNum) {
		this.obrNum = obrNum;
	}

	public int getGrayScanNum() {
		return grayScanNum;
	}

	public void setGrayScanNum(int grayScanNum) {
		this.grayScanNum = grayScanNum;
	}

}
