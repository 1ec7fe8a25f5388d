package com.brameto.server.components.data;

/**
 * One shift switch sent to the STO server (bizType 1 arrival / 2 departure, status 1 start / 0 end,
 * shiftID) and the reply message and error code that came back.
 */
public class ShiftInfo {
	private String resMsg;
	/**
	 * errorCode has only a setter here. Callers read the reply back through resMsg.
	 */
	private String errorCode;
	private int bizType;
	private int status;
	/**
	 * A long that starts at 0 until setShiftID runs. bizType and status also start at 0.
	 */
	private long shiftID;

	public String getResMsg() {
		return resMsg;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getShiftID() {
		return shiftID;
	}

	public void setShiftID(long shiftID) {
		this.shiftID = shiftID;
	}
}
