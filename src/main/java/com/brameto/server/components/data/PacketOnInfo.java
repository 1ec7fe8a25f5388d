/*
 * Carries the details of one packet as it arrives: barcode, car, platform, PLC, slot, worker, scan
 * data, raw content bytes and arrival time, each kept in a mutable field and returned exactly as
 * stored.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;

public class PacketOnInfo {
    private String barcode;
    private String carId;
    /**
     * Holds the raw bytes by reference: setContent keeps the caller's array and getContent hands
     * back that same array, so edits made through either side show in both.
     */
    private byte[] content;
    /**
     * A java.sql.Timestamp, which keeps nanoseconds beyond a plain Date; null until
     * setPacketOnTime is called.
     */
    private Timestamp packetOnTime;
    private String platId;
    private String platMode;
    /**
     * Kept apart from the platMode string: setting one does not update the other, so callers have
     * to keep the two consistent themselves.
     */
    private int platModeValue;
    private String plcId;
    private String trayCode;
    private double weight;
    private String scannedMode;
    private int slotId;
    private String workerNo;
    private String scannedPlatType;

    public String getBarcode() {
        return barcode;
    }

    public String getCarId() {
        return carId;
    }

    public byte[] getContent() {
        return content;
    }

    public Timestamp getPacketOnTime() {
        return packetOnTime;
    }

    public String getPlatId() {
        return platId;
    }

    public String getPlatMode() {
        return platMode;
    }

    public int getPlatModeValue() {
        return platModeValue;
    }

    public String getPlcId() {
        return plcId;
    }

    public String getScannedMode() {
        return scannedMode;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getWorkerNo() {
        return workerNo;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setPacketOnTime(Timestamp packetOnTime) {
        this.packetOnTime = packetOnTime;
    }

    public void setPlatId(String providePlatId) {
        this.platId = providePlatId;
    }

    public void setPlatMode(String mode) {
        this.platMode = mode;
    }

    public void setPlatModeValue(int platModeValue) {
        this.platModeValue = platModeValue;
    }

    public void setPlcId(String plcId) {
        this.plcId = plcId;
    }

    public void setScannedMode(String scannedMode) {
        this.scannedMode = scannedMode;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setWorkerNo(String workerNo) {
        this.workerNo = workerNo;
    }

    public String getScannedPlatType() {
        return scannedPlatType;
    }

    public void setScannedPlatType(String scannedPlatType) {
        this.scannedPlatType = scannedPlatType;
    }

    public String getTrayCode() {
        return trayCode;
    }

    public double getWeight() {
        return weight;
    }
}
