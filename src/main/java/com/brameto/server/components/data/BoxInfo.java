/*
 * Carries the data of one box or pack as mutable fields, each with a getter and setter that store
 * and return values as given, plus a list of barcodes that grows through the reference returned by
 * getBarcodeList. As an IRecordData it reports the fixed name "Box-Pack-Data" and has an empty
 * restoreData. Times such as createTime and operateTime are kept as strings and are never parsed
 * here.
 */
package com.brameto.server.components.data;

import java.util.LinkedList;
import java.util.List;

public class BoxInfo implements IRecordData {
    private String boxCode;
    private String boxType;
    private String categoryText;
    private String chuteCode;
    private String createSiteName;
    private String createTime;
    private int id;
    /**
     * mailCount and totalWeight are set independently and neither is derived from barcodeList, so
     * they can disagree with its size.
     */
    private int mailCount;
    private double totalWeight;
    private String mixBoxTypeText;
    private String receiveSiteCode;
    private String receiveSiteName;
    private String router;
    private String routerNum;
    /**
     * A String here, while PacketOnInfo keeps slotId as an int, so values from the two classes
     * need a conversion before they can be compared.
     */
    private String slotId;
    private int uploadFlag;
    private int uploadNum;

    private String operateTime;
    private String beginCode;
    private String beginName;
    private String destCode;
    private String destName;
    private String destnation;
    private String lineCode;
    /**
     * Final and created empty with each object, so getBarcodeList never returns null; there is no
     * setter, and barcodes are added by changing the returned list.
     */
    private final List<String> barcodeList = new LinkedList<>();

    public String getBoxCode() {
        return boxCode;
    }

    public String getBoxType() {
        return boxType;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public String getChuteCode() {
        return chuteCode;
    }

    public String getCreateSiteName() {
        return createSiteName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public int getMailCount() {
        return mailCount;
    }

    public double getTotalWeight() {
        return totalWeight;
    }

    public String getMixBoxTypeText() {
        return mixBoxTypeText;
    }

    public String getReceiveSiteCode() {
        return receiveSiteCode;
    }

    public String getReceiveSiteName() {
        return receiveSiteName;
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
     * Returns the same constant for every instance, whatever its fields hold.
     */
    @Override
    public String getRecordDataName() {
        return "Box-Pack-Data";
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public int getUploadNum() {
        return uploadNum;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public String getBeginCode() {
        return beginCode;
    }

    public String getBeginName() {
        return beginName;
    }

    public String getDestCode() {
        return destCode;
    }

    public String getDestName() {
        return destName;
    }

    public String getDestnation() {
        return destnation;
    }

    public String getLineCode() {
        return lineCode;
    }

    /**
     * Empty body: calling it leaves every field and the barcode list unchanged.
     */
    @Override
    public void restoreData() {

    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;
    }

    public void setChuteCode(String chuteCode) {
        this.chuteCode = chuteCode;
    }

    public void setCreateSiteName(String createSiteName) {
        this.createSiteName = createSiteName;
    }

    /**
     * Stores the string exactly as given; no time format is checked.
     */
    public void setCreateTime(String packTime) {
        this.createTime = packTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMailCount(int mailCount) {
        this.mailCount = mailCount;
    }

    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }

    public void setMixBoxTypeText(String mixBoxTypeText) {
        this.mixBoxTypeText = mixBoxTypeText;
    }

    public void setReceiveSiteCode(String receivedSiteCode) {
        this.receiveSiteCode = receivedSiteCode;
    }

    public void setReceiveSiteName(String receiveSiteName) {
        this.receiveSiteName = receiveSiteName;
    }

    public void setRouter(String routers) {
        this.router = routers;
    }

    public void setRouterNum(String routerNum) {
        this.routerNum = routerNum;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public void setUploadNum(int uploadNum) {
        this.uploadNum = uploadNum;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public void setBeginCode(String beginCode) {
        this.beginCode = beginCode;
    }

    public void setBeginName(String beginName) {
        this.beginName = beginName;
    }

    public void setDestCode(String destCode) {
        this.destCode = destCode;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public void setDestnation(String destnation) {
        this.destnation = destnation;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    /**
     * Returns the live list rather than a copy, so any add or remove by a caller changes this
     * object's contents directly.
     */
    public List<String> getBarcodeList() {
        return barcodeList;
    }
}
