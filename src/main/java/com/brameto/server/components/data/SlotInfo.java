/*
 * Holds the live state of one sort slot: its chute and printer addresses, screen, lock and
 * per-hour drop counters, order and LPN fields, and a single BoxInfo for the box being filled
 * there. As an IRecordData it has a fixed record name, and restoreData retries saving that box.
 * The retry skips trash slots and empty box codes, runs FetchPacketCountCmd, checks the box's mail
 * count, stamps a create time, runs RecordBoxPackCmd and only then clears the box with
 * resetBoxInfo. cloneSlotInfo copies slot identity, printers and the box descriptor from another
 * slot into this one.
 */
package com.brameto.server.components.data;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortProtocolCreator;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SlotInfo implements IRecordData
{
	private static final Logger logger = Logger.getLogger(SlotInfo.class);
	/**
	 * Boxed Boolean that starts false; resetBoxInfo puts it back to false, and setAllocBoxInfo can
	 * store any value, null included.
	 */
	private Boolean allocBoxInfo = false;
	/**
	 * Final and created once, so this object keeps the same BoxInfo for its whole life.
	 * cloneSlotInfo and resetBoxInfo change its fields in place rather than replacing it, so a
	 * reference taken earlier from getBoxInfo sees every later change.
	 */
	private final BoxInfo boxInfo = new BoxInfo();
	private String chuteCode;
	private int lockStatus;
	private String masterPrinterId;
	private String masterPrinterIp;
	private String slavePrinterId;
	private String slavePrinterIp;
	private int slotDistrict;
	private int needUpload;
	private String destName;
	private String sortCodetype;
	private String complementCode;
	private String slotId;
	private String lineCode;
	private String sortCode;
	private String operateTime;
	private String beginCode;
	private String beginName;
	private String destCode;
	private String destnation;
	private String packageNo;
	private String packagePcs;
	private String screenIp; // 关联到接件机上的大屏IP地址
	private String screenId; // 屏幕ID
	private Timestamp lockTimeStamp; // 锁格时间戳
	private int lastHourPacketOff = 0; // 上个小时下件数量
	private int curHourPacketOff = 0; // 当前小时下件数量
	private int curHour = -1; // 当前小时（与lastHourPacketOff和curHourPacketOff成对出现）
	// STO (008) fields
	private String packageNum;
	private String packCode;
	private JSONObject requestObj;
	private int isArriveSlotPack;
	/**
	 * Separate from the box's total weight; resetBoxInfo zeroes the box's weight but leaves this
	 * value alone.
	 */
	private double totalWeight = 0;
	// Luolai (003) fields; lpn and priorLightColor start empty and isDeliver starts true, as in 003
	private String sortInfoMode;
	/**
	 * Separate from the box's mail count; restoreData checks boxInfo.getMailCount(), not this
	 * field.
	 */
	private int mailCount = 0;
	private long opID = 0;
	private String lpn = "";
	/**
	 * Nothing in this class assigns it after this initializer, so isDeliver() returns true unless
	 * a subclass or reflection changes it.
	 */
	private boolean isDeliver = true;
	private int isLocked = 0;
	private int isOpen = 0;
	private int lpnQty = 0;
	private int lpnStatus = 0;
	/**
	 * getSkuMap returns this map itself, so callers add and remove entries in place. setSkuMap
	 * swaps in the caller's map, null included.
	 */
	private Map<String, OrderInfo> skuMap = new HashMap<String, OrderInfo>(); //map<skuID, OrderInfo>
	private Timestamp beginTime;
	private int isShadow = 0;
	private int lpnTaskInProcess = 0; // lpn scan in task mode
	private String priorLightColor = "";
	private boolean isPriorShadow = false;
	private String lockMode;
	private boolean isDeleteOrder = false;

	/**
	 * Copies from the argument into this object, despite the parameter's name. It takes the
	 * district, id, chute, both printers and the box's code, type, sites, mail count, text fields
	 * and router fields. It does not copy the box id, create time or weight, allocBoxInfo, or any
	 * screen, lock, order or LPN field. A null argument throws NullPointerException.
	 */
	public void cloneSlotInfo(SlotInfo toSlotInfo)
	{
		this.slotDistrict = toSlotInfo.getSlotDistrict();
		this.slotId = toSlotInfo.getSlotId();
		this.chuteCode = toSlotInfo.getChuteCode();
		this.masterPrinterId = toSlotInfo.getMasterPrinterId();
		this.masterPrinterIp = toSlotInfo.getMasterPrinterIp();
		this.slavePrinterId = toSlotInfo.getSlavePrinterId();
		this.slavePrinterIp = toSlotInfo.getSlavePrinterIp();
		this.boxInfo.setBoxCode(toSlotInfo.getBoxInfo().getBoxCode());
		this.boxInfo.setBoxType(toSlotInfo.getBoxInfo().getBoxType());
		this.boxInfo.setReceiveSiteCode(toSlotInfo.getBoxInfo().getReceiveSiteCode());
		this.boxInfo.setReceiveSiteName(toSlotInfo.getBoxInfo().getReceiveSiteName());
		this.boxInfo.setCreateSiteName(toSlotInfo.getBoxInfo().getCreateSiteName());
		this.boxInfo.setMailCount(toSlotInfo.getBoxInfo().getMailCount());
		this.boxInfo.setMixBoxTypeText(toSlotInfo.getBoxInfo().getMixBoxTypeText());
		this.boxInfo.setCategoryText(toSlotInfo.getBoxInfo().getCategoryText());
		this.boxInfo.setRouter(toSlotInfo.getBoxInfo().getRouter());
		this.boxInfo.setRouterNum(toSlotInfo.getBoxInfo().getRouterNum());
		// The copied box starts with upload flag and count at 0, whatever the source box had.
		this.boxInfo.setUploadFlag(0);
		this.boxInfo.setUploadNum(0);
	}

	public Boolean getAllocBoxInfo()
	{
		return allocBoxInfo;
	}

	public BoxInfo getBoxInfo()
	{
		return boxInfo;
	}

	public String getChuteCode()
	{
		return chuteCode;
	}

	public int getLockStatus()
	{
		return lockStatus;
	}

	public String getMasterPrinterId()
	{
		return masterPrinterId;
	}

	public String getMasterPrinterIp()
	{
		return masterPrinterIp;
	}

	/**
	 * Fixed label for this kind of record data; every SlotInfo returns the same string.
	 */
	@Override
	public String getRecordDataName()
	{
		return "Slot-Pack-Restore-Info";
	}

	public String getSlavePrinterId()
	{
		return slavePrinterId;
	}

	public String getSlavePrinterIp()
	{
		return slavePrinterIp;
	}

	public int getSlotDistrict()
	{
		return slotDistrict;
	}

	public String getSlotId()
	{
		return slotId;
	}
	
	public String getLineCode() {
		return lineCode;
	}

	public String getSortCode() {
		return sortCode;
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

	public String getDestnation() {
		return destnation;
	}

	public String getPackageNo() {
		return packageNo;
	}

	public String getPackagePcs() {
		return packagePcs;
	}
		
	public String getDestName() {
		return destName;
	}

	public String getSortCodetype() {
		return sortCodetype;
	}

	public String getComplementCode() {
		return complementCode;
	}	
	
	/**
	 * Blanks every box field to "" or 0 instead of null, so the null-or-empty box code test in
	 * restoreData treats a reset slot as having no box. The create time set by restoreData is not
	 * cleared here.
	 */
	public void resetBoxInfo()
	{
		this.allocBoxInfo = false;
		this.boxInfo.setId(0);
		this.boxInfo.setBoxCode("");
		this.boxInfo.setBoxType("");
		this.boxInfo.setReceiveSiteCode("");
		this.boxInfo.setReceiveSiteName("");
		this.boxInfo.setCreateSiteName("");
		this.boxInfo.setMailCount(0);
		this.boxInfo.setTotalWeight(0.0);
		this.boxInfo.setMixBoxTypeText("");
		this.boxInfo.setCategoryText("");
		this.boxInfo.setRouter("");
		this.boxInfo.setRouterNum("");
		this.boxInfo.setUploadFlag(0);
		this.boxInfo.setUploadNum(0);
	}

	/**
	 * Each early return leaves the box untouched, so a later call can try again. An exception from
	 * any step is logged and not rethrown, so the caller cannot tell success from failure.
	 */
	@Override
	public void restoreData()
	{
		Boolean res = false;
		try
		{
			LogUtil.LogDebug(logger,
					"[SlotInfo.restoreData] Try Restore Slot Pack Again. [BoxCode:" + boxInfo.getBoxCode() + "]");
			// 0. Trash Slot
			res = SlotManager.getInstance().checkSlotIsTrash(getSlotId());
			// A slot the SlotManager reports as trash is never recorded, even when it holds a box
			// code.
			if (res)
			{
				return;
			}
			// 1. Check Box Code
			String boxCode = getBoxInfo().getBoxCode();
			// Both null and "" stop here; "" is what resetBoxInfo leaves behind.
			if (boxCode == null || boxCode.equals(""))
			{
				LogUtil.LogDebug(logger, "Slot Box Code Is Null : [" + getSlotId() + "]");
				return;
			}
			// 2. fetch pack count
			ICommand command = CommandCreator.getInstance().createCommand("FetchPacketCountCmd", this);
			// Gets this object as its argument; false stops the retry before any insert.
			res = SQLCommandExecutor.getInstance().executeCmd(command);
			if (!res)
			{
				LogUtil.LogDebug(logger, "Query Packet Off Count In SlotInfo Failed ");
				return;
			}
			// 3. check pack count
			if (getBoxInfo().getMailCount() == 0)
			{
				// The check above it reads the box's mail count after the fetch command has run. A
				// count of 0 means nothing is recorded and the box is kept.
				LogUtil.LogDebug(logger, "Query Packet Off Count is Zero");
				return;
			}
			// 4. update pack info
			Timestamp createTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
			// Stamped just before the insert, so the stored create time is the time of this
			// attempt, not of the original pack.
			getBoxInfo().setCreateTime(createTime.toString());
			command = CommandCreator.getInstance().createCommand("RecordBoxPackCmd", this);
			res = SQLCommandExecutor.getInstance().executeCmd(command);
			if (!res)
			{
				LogUtil.LogDebug(logger, "Insert Slot Pack Record In SlotInfo Failed ");
				return;
			}
			// Runs only after RecordBoxPackCmd reports success. If the insert fails, the box
			// details stay in place for the next restoreData call.
			resetBoxInfo();
		}
		catch (Exception ex)
		{
			LogUtil.LogError(logger, "Handle Slot Pack Message In SlotInfo Error -- Exception : " + ex);
		}
	}

	/**
	 * Boxed parameter, so null can be stored and would fail if later unboxed.
	 */
	public void setAllocBoxInfo(Boolean status)
	{
		this.allocBoxInfo = status;
	}

	public void setChuteCode(String chuteCode)
	{
		this.chuteCode = chuteCode;
	}

	public void setLockStatus(int lockStatus)
	{
		this.lockStatus = lockStatus;
	}

	public void setMasterPrinterId(String masterPrinterId)
	{
		this.masterPrinterId = masterPrinterId;
	}

	public void setMasterPrinterIp(String masterPrinterIp)
	{
		this.masterPrinterIp = masterPrinterIp;
	}

	public void setSlavePrinterId(String slavePrinterId)
	{
		this.slavePrinterId = slavePrinterId;
	}

	public void setSlavePrinterIp(String slavePrinterIp)
	{
		this.slavePrinterIp = slavePrinterIp;
	}

	public void setSlotDistrict(int slotDistrict)
	{
		this.slotDistrict = slotDistrict;
	}

	public void setSlotId(String slotId)
	{
		this.slotId = slotId;
	}
	public void setDestName(String destName) {
		this.destName = destName;
	}

	public void setSortCodetype(String sortCodetype) {
		this.sortCodetype = sortCodetype;
	}

	public void setComplementCode(String complementCode) {
		this.complementCode = complementCode;
	}
	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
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

	public void setDestnation(String destnation) {
		this.destnation = destnation;
	}

	public void setPackageNo(String packageNo) {
		this.packageNo = packageNo;
	}

	public void setPackagePcs(String packagePcs) {
		this.packagePcs = packagePcs;
	}

	public String getScreenIp() {
		return screenIp;
	}

	public void setScreenIp(String screenIp) {
		this.screenIp = screenIp;
	}

	public String getScreenId() {
		return screenId;
	}

	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}

	public Timestamp getLockTimeStamp() {
		return lockTimeStamp;
	}

	public void setLockTimeStamp(Timestamp lockTimeStamp) {
		this.lockTimeStamp = lockTimeStamp;
	}

	public int getLastHourPacketOff() {
		return lastHourPacketOff;
	}

	public void setLastHourPacketOff(int lastHourPacketOff) {
		this.lastHourPacketOff = lastHourPacketOff;
	}

	public int getCurHourPacketOff() {
		return curHourPacketOff;
	}

	public void setCurHourPacketOff(int curHourPacketOff) {
		this.curHourPacketOff = curHourPacketOff;
	}

	public int getCurHour() {
		return curHour;
	}

	public void setCurHour(int curHour) {
		this.curHour = curHour;
	}

	public String getSortInfoMode() {
		return sortInfoMode;
	}

	public void setSortInfoMode(String sortInfoMode) {
		this.sortInfoMode = sortInfoMode;
	}

	public int getMailCount() {
		return mailCount;
	}

	public void setMailCount(int mailCount) {
		this.mailCount = mailCount;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public long getOpID() {
		return opID;
	}

	public void setOpID(long opID) {
		this.opID = opID;
	}

	public String getLpn() {
		return lpn;
	}

	public void setLpn(String lpn) {
		this.lpn = lpn;
	}

	/**
	 * Returns the initial true, since nothing in this class changes the field.
	 */
	public boolean isDeliver() {
		return isDeliver;
	}

	public int getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(int isLocked) {
		this.isLocked = isLocked;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getLpnQty() {
		return lpnQty;
	}

	public void setLpnQty(int lpnQty) {
		this.lpnQty = lpnQty;
	}

	public int getLpnStatus() {
		return lpnStatus;
	}

	public void setLpnStatus(int lpnStatus) {
		this.lpnStatus = lpnStatus;
	}

	public Map<String, OrderInfo> getSkuMap() {
		return skuMap;
	}

	/**
	 * Stores the given reference without copying it, so later changes by the caller show up
	 * through getSkuMap.
	 */
	public void setSkuMap(Map<String, OrderInfo> skuMap) {
		this.skuMap = skuMap;
	}

	public Timestamp getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}

	public int getIsShadow() {
		return isShadow;
	}

	public void setIsShadow(int isShadow) {
		this.isShadow = isShadow;
	}

	public int getLpnTaskInProcess() {
		return lpnTaskInProcess;
	}

	public void setLpnTaskInProcess(int lpnTaskInProcess) {
		this.lpnTaskInProcess = lpnTaskInProcess;
	}

	public String getPriorLightColor() {
		return priorLightColor;
	}

	public void setPriorLightColor(String priorLightColor) {
		this.priorLightColor = priorLightColor;
	}

	public boolean isPriorShadow() {
		return isPriorShadow;
	}

	public void setPriorShadow(boolean isPriorShadow) {
		this.isPriorShadow = isPriorShadow;
	}

	public String getLockMode() {
		return lockMode;
	}

	public void setLockMode(String lockMode) {
		this.lockMode = lockMode;
	}

	public boolean isDeleteOrder() {
		return isDeleteOrder;
	}

	public void setDeleteOrder(boolean isDeleteOrder) {
		this.isDeleteOrder = isDeleteOrder;
	}

	public String getPackageNum() {
		return packageNum;
	}

	public void setPackageNum(String packageNum) {
		this.packageNum = packageNum;
	}

	public String getPackCode() {
		return packCode;
	}

	public void setPackCode(String packCode) {
		this.packCode = packCode;
	}

	public JSONObject getRequestObj() {
		return requestObj;
	}

	public void setRequestObj(JSONObject requestObj) {
		this.requestObj = requestObj;
	}

	public int getIsArriveSlotPack() {
		return isArriveSlotPack;
	}

	public void setIsArriveSlotPack(int isArriveSlotPack) {
		this.isArriveSlotPack = isArriveSlotPack;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}
	

	public int getNeedUpload() {
		return needUpload;
	}

	public void setNeedUpload(int needUpload) {
		this.needUpload = needUpload;
	}
}
