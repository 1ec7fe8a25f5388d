/*
 * Keeps a singleton registry of SortInfo records keyed by tray code, plus a table giving each site
 * code a small number. createSortInfo builds a record with a generated sorting id and barcode
 * "NoRead". handleSortInfoResult then acts on the server error code: code 0 assigns the site
 * number, and codes 1, 9 and 10 replace the record's slot list with the matching trash slots from
 * SlotManager. Any other code leaves the record unchanged. clearSiteCodeMap empties the table but
 * keeps the counter, so later numbers keep rising.
 */
package com.brameto.server.components;

import com.brameto.server.components.data.SortInfo;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * SortInfoManager 分拣信息管理单元
 */
public class SortInfoManager {
    /**
     * 内部类
     */
    private static class SortManagerHolder {
        private static final SortInfoManager INSTANCE = new SortInfoManager();
    }
    protected static final org.apache.log4j.Logger logger = Logger.getLogger(SortInfoManager.class);
    public static SortInfoManager getInstance() {
        return SortManagerHolder.INSTANCE;
    }
    //map数组-> 键是siteCode, 值是siteCodeValue
    private final ConcurrentHashMap<String, Integer> siteCodeMap = new ConcurrentHashMap<String, Integer>();
    //站点编号计数器.
    private final AtomicInteger siteCodeSerial = new AtomicInteger(0);
    //sortInfoList列表.键是trayCode
    private final ConcurrentHashMap<String, SortInfo> sortInfoList = new ConcurrentHashMap<String, SortInfo>();
    /**
     * 构造函数
     */
    private SortInfoManager() {
    }
    public void addSortInfo(SortInfo sortInfo) {
        if(sortInfo != null){
            // put replaces any record already stored under the same tray code; a null tray code
            // makes ConcurrentHashMap throw NullPointerException.
            sortInfoList.put(sortInfo.getTrayCode(), sortInfo);
        }
    }
    public void clearSiteCodeMap() {
        siteCodeMap.clear();
    }
    public void clearSortInfoList() {
        sortInfoList.clear();
    }
    public boolean containsSortInfo(String key) {
        return sortInfoList.containsKey(key);
    }

    /**
     * 为每个siteCode分配一个递增的编号
     * @param sortInfo
     */
    public void createSiteCodeValue(SortInfo sortInfo) {
        String siteCode = sortInfo.getSiteCode();
        // A null or empty site code returns early, leaving the record's siteCodeValue as it was.
        if(siteCode == null || siteCode.equals(""))
            return;
        int siteCodeValue = 0;
        // Example: first "A" gets 1, then "B" gets 2, and "A" seen again reuses 1.
        if (this.siteCodeMap.containsKey(siteCode)) {
            siteCodeValue = this.siteCodeMap.get(siteCode);
        }
        else {
            // The counter is never reset, so after clearSiteCodeMap a returning "A" gets the next
            // number, such as 3, not 1.
            siteCodeValue = this.siteCodeSerial.incrementAndGet();
            this.siteCodeMap.put(siteCode, siteCodeValue);
        }
        sortInfo.setSiteCodeValue(siteCodeValue);
    }
    public SortInfo createSortInfo(){
        SortInfo sortInfo = new SortInfo();
        sortInfo.setSortingId(createSortingId());
        sortInfo.setBarcode("NoRead");
        return sortInfo;
    }
    public void doHandleNoRead(SortInfo sortInfo){
        // The list is emptied before refilling, so earlier slot choices never mix with the trash
        // slots.
        sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoReadTrashSlots();
        sortInfo.getSlotsList().addAll(slots);
    }
    public SortInfo getSortInfo(String key) {
        // This lookup uses the key as given, as addSortInfo, containsSortInfo and removeSortInfo
        // do. A null key throws NullPointerException.
        return sortInfoList.get(key);
    }
    public int getSortInfoCount() {
        return sortInfoList.size();
    }
    public SortInfo[] getSortInfoList() {
        // Returns a snapshot array; records added or removed later do not appear in it.
        return this.sortInfoList.values().toArray(new SortInfo[0]);
    }
    /**
     * 按错误码处理分拣结果.
     *
     * @param sortInfo
     */
    public void handleSortInfoResult(SortInfo sortInfo) {
        int errorCode = sortInfo.getErrorCodeSVR();
        // Example: errorCode 9 sends the record to the unknown-error trash slots, while 5 matches
        // no case and changes nothing.
        switch(errorCode){
            case 0 :
                doHandleSuccess(sortInfo);
                break;
            case 1 :
                doHandleNoInfo(sortInfo);
                break;
            case 9 :
                doHandleUnknownError(sortInfo);
                break;
            case 10 :
                doHandleServerError(sortInfo);
                break;
            default :
                break;
        }
    }
    public void postInitProcess() {
    }
    public SortInfo removeSortInfo(String key) {
        return sortInfoList.remove(key);
    }
    private String createSortingId(){
        String uuid = UUID.randomUUID().toString();
        // Keeps only the last three hex characters of a random UUID, then appends the current
        // epoch milliseconds: "4f2" and 123456 give "4f2123456".
        uuid = uuid.substring(uuid.length()-3);
        long now = System.currentTimeMillis();
        String uuidStr = uuid + now;
        return uuidStr;
    }
    private void doHandleServerError(SortInfo sortInfo){
        sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getServerErrorTrashSlots();
        sortInfo.getSlotsList().addAll(slots);
    }
    private void doHandleUnknownError(SortInfo sortInfo){
        sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getUnknownErrorTrashSlots();
        sortInfo.getSlotsList().addAll(slots);
    }
    private void doHandleNoInfo(SortInfo sortInfo){
        sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
        sortInfo.getSlotsList().addAll(slots);
    }
    private void doHandleSuccess(SortInfo sortInfo){
        // Goes through getInstance, which returns this same singleton, so the shared site-code
        // table is used.
        SortInfoManager.getInstance().createSiteCodeValue(sortInfo);
    }
}
