/*
 * Mutable data holder for one packet's print job: the label text fields, the printer addresses and
 * the finished printer command bytes. PackInfoLoadTask receives it from the fetch command,
 * PrinterCmdUtils normalizes some of its fields, a command creator reads them to build printCmd,
 * and the whole object is then handed to PackInfoManager. No field is validated or synchronized,
 * so values are stored exactly as the setters receive them.
 */
package com.brameto.server.components.data;

/**
 *  Packet Info
 *
 *  The print thread fetches PackInfo items for printing use.
 */
public class PackInfo {

    /**
     * Row id; PackInfoLoadTask copies it into its packInfoId field while processing each item.
     */
    private int id;
    /**
     * Built printer command; it stays null until PackInfoLoadTask sets it, and it is also null
     * when the printer type is unrecognized or building fails.
     */
    private byte[] printCmd;

    /**
     * These text fields may hold the literal "none", which PrinterCmdUtils turns into an empty
     * string for barcode through receiveSiteCode before a label is built.
     */
    private String barcode;
    private String packCounts;
    private String slotId;
    private String categoryText;
    /**
     * The Zebra layout prints barcode, slot and counts when this equals "1", and slot plus message
     * for any other value.
     */
    private String boxType;
    private String mixBoxTypeText;
    private String receiveSiteCode;
    private String receiveSiteName;
    private String router;
    private String routerNum;
    private long requestCmdTime;
    private String createSiteName;
    private String printerIpMaster;
    private String printerIpSlave;
    private String printerAddress;
    /**
     * Only the Zebra layout for box types other than "1" prints this; "none" or an empty value
     * means no message lines.
     */
    private String message;

    /**
     * get functions
     */
    public String getBarcode() {
        return barcode;
    }

    public String getBoxType() {
        return boxType;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public String getCreateSiteName() {
        return createSiteName;
    }

    public int getId() {
        return id;
    }

    public String getMixBoxTypeText() {
        return mixBoxTypeText;
    }

    public String getPackCounts() {
        return packCounts;
    }

    public byte[] getPrintCmd() {
        return printCmd;
    }

    public String getPrinterAddress() {
        return printerAddress;
    }

    public String getPrinterIpMaster() {
        return printerIpMaster;
    }

    public String getPrinterIpSlave() {
        return printerIpSlave;
    }

    public String getReceiveSiteCode() {
        return receiveSiteCode;
    }

    public String getReceiveSiteName() {
        return receiveSiteName;
    }

    public long getRequestCmdTime() {
        return requestCmdTime;
    }

    public String getRouter() {
        return router;
    }

    public String getRouterNum() {
        return routerNum;
    }

    public String getSlotId() {
        return slotId;
    }

    /**
     * set functions
     */

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;
    }

    public void setCreateSiteName(String createSiteName) {
        this.createSiteName = createSiteName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMixBoxTypeText(String mixBoxTypeText) {
        this.mixBoxTypeText = mixBoxTypeText;
    }

    public void setPackCounts(String packCounts) {
        this.packCounts = packCounts;
    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show through.
     */
    public void setPrintCmd(byte[] printCmd) {
        this.printCmd = printCmd;
    }

    public void setPrinterAddress(String printerAddress) {
        this.printerAddress = printerAddress;
    }

    public void setPrinterIpMaster(String printerIp) {
        this.printerIpMaster = printerIp;
    }

    public void setPrinterIpSlave(String printerIpSlave) {
        this.printerIpSlave = printerIpSlave;
    }

    public void setReceiveSiteCode(String receiveSiteCode) {
        this.receiveSiteCode = receiveSiteCode;
    }

    public void setReceiveSiteName(String receiveSiteName) {
        this.receiveSiteName = receiveSiteName;
    }


    public void setRequestCmdTime(long createCmdTime) {
        this.requestCmdTime = createCmdTime;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public void setRouterNum(String routerNum) {
        this.routerNum = routerNum;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * for show the message on box
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
