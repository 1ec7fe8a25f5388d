/*
 * Holds the fields of one packet-on event as a mutable bean, with one getter and one setter per
 * field and no validation or derived values. Numeric fields start at zero and object fields at
 * null until they are set, so readers must handle unset strings, arrays and timestamps.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;

public class PacketOnInfo {
    private String barcode;
    private String carId;
    private String trayCode;
    /**
     * The array is kept by reference: setContent stores the caller's array and getContent hands
     * back that same array, so a change on either side shows through.
     */
    private byte[] content;
    /**
     * Timestamp is mutable and the setter keeps the given object, so later changes the caller
     * makes to it also alter this record.
     */
    private Timestamp packetOnTime;
    private String platId;
    private String platMode;
    private String parcelCode;
    /**
     * Kept apart from platMode; setting one never updates the other, so callers must keep the two
     * consistent themselves.
     */
    private int platModeValue;
    private String plcId;
    private String scannedMode;
    private String scannedPlatType;
    /**
     * An int here, while SlotInfo keeps its slot id as a String, so moving a value between the two
     * needs a conversion.
     */
    private int slotId;
    private String workerNo;
    /**
     * A double that defaults to 0.0, so an unset weight can't be told apart from a real zero
     * reading.
     */
    private double weight;
    private String sorterPipeline;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getTrayCode() {
        return trayCode;
    }

    public void setTrayCode(String trayCode) {
        this.trayCode = trayCode;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public Timestamp getPacketOnTime() {
        return packetOnTime;
    }

    public void setPacketOnTime(Timestamp packetOnTime) {
        this.packetOnTime = packetOnTime;
    }

    public String getPlatId() {
        return platId;
    }

    public void setPlatId(String platId) {
        this.platId = platId;
    }

    public String getPlatMode() {
        return platMode;
    }

    public void setPlatMode(String platMode) {
        this.platMode = platMode;
    }

    public String getParcelCode() {
        return parcelCode;
    }

    public void setParcelCode(String parcelCode) {
        this.parcelCode = parcelCode;
    }

    public int getPlatModeValue() {
        return platModeValue;
    }

    public void setPlatModeValue(int platModeValue) {
        this.platModeValue = platModeValue;
    }

    public String getPlcId() {
        return plcId;
    }

    public void setPlcId(String plcId) {
        this.plcId = plcId;
    }

    public String getScannedMode() {
        return scannedMode;
    }

    public void setScannedMode(String scannedMode) {
        this.scannedMode = scannedMode;
    }

    public String getScannedPlatType() {
        return scannedPlatType;
    }

    public void setScannedPlatType(String scannedPlatType) {
        this.scannedPlatType = scannedPlatType;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public String getWorkerNo() {
        return workerNo;
    }

    public void setWorkerNo(String workerNo) {
        this.workerNo = workerNo;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getSorterPipeline() {
        return sorterPipeline;
    }

    public void setSorterPipeline(String sorterPipeline) {
        this.sorterPipeline = sorterPipeline;
    }
}
