/*
 * Holds what is known about one sorted item, from scan through packet-off, as a mutable bean, and
 * can rerun the packet-off record as a restore step. restoreData builds a RecordPacketOffCmd from
 * this object and passes it to the SQL executor, so any field that command reads must be set
 * before the call. The four lists are created once and exposed directly, so callers fill them
 * through their getters. Numeric fields start at zero and object fields at null.
 */
package com.brameto.server.components.data;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class SortInfo implements IRecordData {
    /**
     * Protected and static, so subclasses and classes in this package can log under this class's
     * logger.
     */
    protected final static Logger logger = Logger.getLogger(SortInfo.class);

    /**
     * Independent of barcodeList: setBarcode never touches the list, and adding to the list never
     * changes this value.
     */
    private String barcode;

    /**
     * A final LinkedList returned by reference; adding through getBarcodeList is the only way to
     * fill it, since there is no setter or clear method here.
     */
    private final List<String> barcodeList = new LinkedList<String>();

    private String boxCode;

    private String carId;

    private String carStatus;

    private String trayCode;

    /**
     * Filled the same way as barcodeList, through its getter, and never replaced.
     */
    private final List<String> chuteCodeList = new LinkedList<String>();

    /**
     * An int slot number that stays 0 when unset, so slot 0 and "no slot" look alike.
     */
    private int droppedSlotId;

    /**
     * Kept separate from errorCodeSVR; both are 0 until set, and nothing here relates the two.
     */
    private int errorCodePLC;

    private int errorCodeSVR;

    private int obr;

    private String platId;

    private String platMode;

    private String plcId;

    private String scannedMode;

    private String scannedPlatType;

    /**
     * siteCode, siteCodeList and siteCodeValue are three independent fields; setting one never
     * updates the others.
     */
    private String siteCode;

    private final List<String> siteCodeList = new LinkedList<String>();

    private int siteCodeValue;

    private int slotDistrict;

    /**
     * Holds boxed Integers, so a null can be added; readers that unbox entries must allow for it.
     */
    private final List<Integer> slotsList = new LinkedList<Integer>();

    private String sortingId;

    private String sortMode;

    private int sortResultId;

    /**
     * The string and Timestamp forms of packet-off time are stored separately with no conversion
     * between them, so callers must set both to keep them in step.
     */
    private String timePacketOff;

    /**
     * Like timePacketOff, this string is never derived from timestampScanned, nor the reverse.
     */
    private String timeScanned;

    private Timestamp timestampPacketOff;

    /**
     * Has no string twin, unlike the packet-off and scanned times.
     */
    private Timestamp timestampPacketOn;

    private Timestamp timestampScanned;

    private int turnNumber;

    /**
     * uploadFlag and uploadNum are plain ints with no link or range check between them.
     */
    private int uploadFlag;

    private int uploadNum;

    private String sorterPipeline;

    private String parcelCode;

    /**
     * Named and typed like CrossSorterInfo's sorterLayer, and sorterPipeline matches both
     * CrossSorterInfo and PacketOnInfo, so those values copy across without conversion.
     */
    private int sorterLayer;

    private String sortSource;

    private String sortCode;

    private String sortPortCode;



    public
    String getBarcode () {
        return barcode;
    }

    public
    void setBarcode (String barcode) {
        this.barcode = barcode;
    }

    /**
     * Returns the live list, so holders see later additions and can change it; LinkedList is not
     * synchronized, so concurrent callers must coordinate.
     */
    public
    List<String> getBarcodeList () {
        return barcodeList;
    }

    public
    String getBoxCode() {
        return boxCode;
    }

    public
    void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public
    String getCarId() {
        return carId;
    }

    public
    void setCarId(String carId) {
        this.carId = carId;
    }

    public
    String getCarStatus() {
        return carStatus;
    }

    public
    void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public
    String getTrayCode() {
        return trayCode;
    }

    public
    void setTrayCode(String trayCode) {
        this.trayCode = trayCode;
    }

    public
    List<String> getChuteCodeList() {
        return chuteCodeList;
    }

    public
    int getDroppedSlotId() {
        return droppedSlotId;
    }

    public
    void setDroppedSlotId(int droppedSlotId) {
        this.droppedSlotId = droppedSlotId;
    }

    public
    int getErrorCodePLC() {
        return errorCodePLC;
    }

    public
    void setErrorCodePLC(int errorCodePLC) {
        this.errorCodePLC = errorCodePLC;
    }

    public
    int getErrorCodeSVR() {
        return errorCodeSVR;
    }

    public
    void setErrorCodeSVR(int errorCodeSVR) {
        this.errorCodeSVR = errorCodeSVR;
    }

    public
    int getObr() {
        return obr;
    }

    public
    void setObr(int obr) {
        this.obr = obr;
    }

    public
    String getPlatId() {
        return platId;
    }

    public
    void setPlatId(String platId) {
        this.platId = platId;
    }

    public
    String getPlatMode() {
        return platMode;
    }

    public
    void setPlatMode(String platMode) {
        this.platMode = platMode;
    }

    public
    String getPlcId() {
        return plcId;
    }

    public
    void setPlcId(String plcId) {
        this.plcId = plcId;
    }

    public
    String getScannedMode() {
        return scannedMode;
    }

    public
    void setScannedMode(String scannedMode) {
        this.scannedMode = scannedMode;
    }

    public
    String getScannedPlatType() {
        return scannedPlatType;
    }

    public
    void setScannedPlatType(String scannedPlatType) {
        this.scannedPlatType = scannedPlatType;
    }

    public
    String getSiteCode() {
        return siteCode;
    }

    public
    void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public
    List<String> getSiteCodeList() {
        return siteCodeList;
    }

    public
    int getSiteCodeValue() {
        return siteCodeValue;
    }

    public
    void setSiteCodeValue(int siteCodeValue) {
        this.siteCodeValue = siteCodeValue;
    }

    public
    int getSlotDistrict() {
        return slotDistrict;
    }

    public
    void setSlotDistrict(int slotDistrict) {
        this.slotDistrict = slotDistrict;
    }

    public
    List<Integer> getSlotsList() {
        return slotsList;
    }

    public
    String getSortingId() {
        return sortingId;
    }

    public
    void setSortingId(String sortingId) {
        this.sortingId = sortingId;
    }

    public
    String getSortMode() {
        return sortMode;
    }

    public
    void setSortMode(String sortMode) {
        this.sortMode = sortMode;
    }

    public
    int getSortResultId() {
        return sortResultId;
    }

    public
    void setSortResultId(int sortResultId) {
        this.sortResultId = sortResultId;
    }

    public
    String getTimePacketOff() {
        return timePacketOff;
    }

    public
    void setTimePacketOff(String timePacketOff) {
        this.timePacketOff = timePacketOff;
    }

    public
    String getTimeScanned() {
        return timeScanned;
    }

    public
    void setTimeScanned(String timeScanned) {
        this.timeScanned = timeScanned;
    }

    public
    Timestamp getTimestampPacketOff() {
        return timestampPacketOff;
    }

    public
    void setTimestampPacketOff(Timestamp timestampPacketOff) {
        this.timestampPacketOff = timestampPacketOff;
    }

    public Timestamp getTimestampPacketOn() {
        return timestampPacketOn;
    }

    public void setTimestampPacketOn(Timestamp timestampPacketOn) {
        this.timestampPacketOn = timestampPacketOn;
    }

    public
    Timestamp getTimestampScanned() {
        return timestampScanned;
    }

    public
    void setTimestampScanned(Timestamp timestampScanned) {
        this.timestampScanned = timestampScanned;
    }

    public
    int getTurnNumber() {
        return turnNumber;
    }

    public
    void setTurnNumber(int turnNumber) {
        this.turnNumber = turnNumber;
    }

    public
    int getUploadFlag() {
        return uploadFlag;
    }

    public
    void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public
    int getUploadNum() {
        return uploadNum;
    }

    public
    void setUploadNum(int uploadNum) {
        this.uploadNum = uploadNum;
    }

    public
    String getSorterPipeline() {
        return sorterPipeline;
    }

    public
    void setSorterPipeline(String sorterPipeline) {
        this.sorterPipeline = sorterPipeline;
    }

    public String getParcelCode() {
        return parcelCode;
    }

    public void setParcelCode(String parcelCode) {
        this.parcelCode = parcelCode;
    }

    public int getSorterLayer() {
        return sorterLayer;
    }

    public void setSorterLayer(int sorterLayer) {
        this.sorterLayer = sorterLayer;
    }

    public String getSortSource() {
        return sortSource;
    }

    public void setSortSource(String sortSource) {
        this.sortSource = sortSource;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public String getSortPortCode() {
        return sortPortCode;
    }

    public void setSortPortCode(String sortPortCode) {
        this.sortPortCode = sortPortCode;
    }

    /**
     * A fixed name shared by every SortInfo, distinct from the name SlotInfo returns.
     */
    @Override
    public String getRecordDataName() {
        return "Sort-Info-Restore-Data";
    }

    /**
     * Unlike SlotInfo, this runs the command without prior checks and ignores the executor's
     * boolean result, so a failed insert goes unreported here; only exceptions reach the log.
     */
    @Override
    public void restoreData() {
        try{
            // Logs the single barcode field, not the entries of barcodeList.
            LogUtil.LogDebug(logger, "[SortInfo.restoreData] Try Restore Packet Off Again. [Barcode:" + barcode + "]");
            ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOffCmd", this);
            SQLCommandExecutor.getInstance().executeCmd(command);
        }
        catch (Exception ex)
        {
            LogUtil.LogError(logger, "Restore PacketOff Message In Sort Info Error -- Exception : " + ex);
        }
    }
}
