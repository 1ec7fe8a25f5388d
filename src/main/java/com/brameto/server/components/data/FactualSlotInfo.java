package com.brameto.server.components.data;

/**
 * A Yunda slot as the PLC sees it: the PLC address and pipeline it belongs to, its Yunda slot id,
 * and the bag UUID bound to it.
 */
public class FactualSlotInfo extends SlotInfo {

	/**
	 * No setter in this class writes plcAddress, pipleLine or yundaSlotId. They are only read
	 * through their getters.
	 */
	private String plcAddress;
	private String pipleLine;
	private String yundaSlotId;
	private String bindUUID;
	private String slotFlag;

	public String getPlcAddress() {
		return plcAddress;
	}

	public String getPipleLine() {
		return pipleLine;
	}

	public String getYundaSlotId() {
		return yundaSlotId;
	}

	public void setBindUUID(String bindUUID) {
		this.bindUUID = bindUUID;
	}

	public void setSlotFlag(String slotFlag) {
		this.slotFlag = slotFlag;
	}
}
