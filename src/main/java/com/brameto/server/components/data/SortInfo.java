/*
 * Carries one parcel through scanning, sorting and drop: barcodes, plat and PLC ids, candidate
 * slots and chutes, timestamps, error codes, weight and dimensions, upload state, and fields used
 * by several upstream modes. As an IRecordData it has a fixed record name, and restoreData runs
 * RecordPacketOffCmd once with this object. sendPacketOffToClient and sendSortInfoToClient each
 * build one JSON message, serialize it once and push the same bytes to every channel in
 * JsonChannelManager's list. The list fields are final and exposed only through getters, so
 * callers fill them in place.
 */
package com.brameto.server.components.data;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class SortInfo implements IRecordData
{

    // 工号
    private String userCode;
    // 邮件条码
    private String packageNo;
    // 补码区标志
    private String complementCode;

    // 终端扫描点
    private String endCameraCode;
    // 分拣时间
    private String sortTime;
    // 重量-kg
    private double weight;
    // 体积
    private double volume;
    // 转号
    private String turnNumber;
    // 线路
    private String lineCode;
    // 扫描时间
    private String scanTime;
    // 上游扫描点
    private String cameraCode;
    // 插板楼层
    private String layer;
    // 错分码
    private String errCode;
    // 分拣来源
    private String sortSource;
    // 分拣毛重
    private double wblWeight;

    private String barcode;

    /**
     * Final LinkedList with no setter; callers fill it through getSiteCodeList.
     */
    private final List<String> siteCodeList = new LinkedList<String>();
	/**
	 * Filled through getBarcodeList; separate from the single barcode field that setBarcode sets
	 * and both send methods report.
	 */
	private final List<String> barcodeList = new LinkedList<String>();
	private String boxCode;
	private String carId;
	// 格口列表
	private final List<String> chuteCodeList = new LinkedList<String>();
	private int droppedSlotId;
	private int errorCodePLC;
	private int errorCodeSVR;
	private int obr;
	private String platId;
	private String platMode;
	private String plcId;
	private String scannedMode;
	private String scannedPlatType;
	private String siteCode;
	private int siteCodeValue;
	private int slotDistrict;
	/**
	 * Both send methods put this list straight into their JSON messages as an array, so an empty
	 * list goes out as [] and integers keep their order.
	 */
	private final List<Integer> slotsList = new LinkedList<Integer>();
	private String sortingId;
	private String sortMode;
	// Only In Memory
	private int sortResultId;
	// Only In Memory
	private String timePacketOff;
	// Only In Memory
	private String timeScanned;
	// Only In Memory
	private Timestamp timestampComplement;
	private Timestamp timestampPacketOff;
	private Timestamp timestampPacketOn;
	private Timestamp timestampScanned;
	private int uploadFlag;
	private int uploadNum;
	private int webJDCode;
	// webService重新计算的重量体积
	private String WblCode;
    //是否需要录制码视频
	private int isNeedVideoCoding;
	//错误码
	private String errorCode = "";
	//原始错误码
	private int originalErrorCode = 0;
	//中转中心ID
	private String depId;
	//单件扫描枪返回的长
	private int length;
	//单件扫描枪返回的宽
	private int width;
	//单件扫描枪返回的高
	private int height;
	//幂等uuid
	private String uuid;
	// STO/Yunda (008) fields
	private int droppedErrorCode;
	private String packCode;
	private int interceptFlag;
	private String sortInfoMode;
	private String complementResult;
	/**
	 * Final list with only a getter; plan items are added through getSortPlanList.
	 */
	private final List<SortPlanItem> sortPlanList = new LinkedList<SortPlanItem>();
	private JSONObject dataObj;
	private String nextStaCode = "";
	private int serverErrorCode;
	private int priority = 0;
	/**
	 * Starts at 1, and no method in this class assigns it, so getPlcPlatID returns 1.
	 */
	private int plcPlatID = 1;
	private int rookieServerError = 0;
	// Luolai (003) fields: the order found for the scanned SKU, or the return location
	private OrderInfo orderInfo;
	private String orderMode;
	private String batchCode;
	private String itemName;
	private String location;
	private String findSlotStatus;
	private String packetSerialNo;
	/**
	 * Used by restoreData and sendSortInfoToClient; sendPacketOffToClient logs nothing.
	 */
	protected static final Logger logger = Logger.getLogger(SortInfo.class);
	

   public String getLineCode()
    {
        return lineCode;
    }
    
    public String getScanTime()
    {
        return scanTime;
    }

    public String getCameraCode()
    {
        return cameraCode;
    }

    public String getLayer()
    {
        return layer;
    }
    
    public String getErrCode()
    {
        return errCode;
    }
    
    public String getSortSource()
    {
        return sortSource;
    }
    
    public double getWblWeight()
    {
        return wblWeight;
    }
    
	public String getBarcode()
	{
		return barcode;
	}

	public List<String> getBarcodeList()
	{
		return barcodeList;
	}

	public String getBoxCode()
	{
		return boxCode;
	}

	public String getCarId()
	{
		return carId;
	}

	public List<String> getChuteCodeList()
	{
		return chuteCodeList;
	}

	public int getDroppedSlotId()
	{
		return droppedSlotId;
	}

	public int getErrorCodePLC()
	{
		return errorCodePLC;
	}

	public int getErrorCodeSVR()
	{
		return errorCodeSVR;
	}

	public int getObr()
	{
		return obr;
	}

	public String getPlatId()
	{
		return platId;
	}

	public String getPlatMode()
	{
		return platMode;
	}

	public String getPlcId()
	{
		return plcId;
	}

	/**
	 * Fixed label for this kind of record data, the same for every SortInfo.
	 */
	@Override
	public String getRecordDataName()
	{
		return "Sort-Info-Restore-Data";
	}

	public String getScannedMode()
	{
		return scannedMode;
	}

	public String getScannedPlatType()
	{
		return scannedPlatType;
	}

	public String getSiteCode()
	{
		return siteCode;
	}

	public int getSiteCodeValue()
	{
		return siteCodeValue;
	}

	public int getSlotDistrict()
	{
		return slotDistrict;
	}

	public List<Integer> getSlotsList()
	{
		return slotsList;
	}

	public String getSortingId()
	{
		return sortingId;
	}

	public String getSortMode()
	{
		return sortMode;
	}

	public int getSortResultId()
	{
		return sortResultId;
	}

	public String getTimePacketOff()
	{
		return timePacketOff;
	}

	public String getTimeScanned()
	{
		return timeScanned;
	}

	public Timestamp getTimestampComplement()
	{
		return timestampComplement;
	}

	public Timestamp getTimestampPacketOff()
	{
		return timestampPacketOff;
	}

	public Timestamp getTimestampPacketOn()
	{
		return timestampPacketOn;
	}

	public Timestamp getTimestampScanned()
	{
		return timestampScanned;
	}

	public int getUploadFlag()
	{
		return uploadFlag;
	}

	public int getUploadNum()
	{
		return uploadNum;
	}

	public int getWebJDCode()
	{
		return webJDCode;
	}
	
    public String getUserCode()
    {
        return userCode;
    }
    
	public String getPackageNo()
	{
	    return packageNo;
	}
	
	public String getComplementCode()
	{
		return complementCode;
	}
	
	public String getEndCameraCode()
	{		
		return endCameraCode;
	}
	
	public String getSortTime()
	{
	    return sortTime;
	}
	
	public double getWeight()
	{	
		return weight;
	}
	
	public double getVolume()
	{
		return volume;
	}
	
	public String getTurnNumber()
	{
	    return turnNumber;
	}

	public String getWblCode()
	{
		return WblCode;
	}

	// Yunda (001): station id of the scan, PLC machine name and the raw packet-on frame
	private String ydStId;
	private String plcmachinename;
	/**
	 * The getter and setter pass the array reference itself, so changes made through either side
	 * to the array's bytes are shared with this object.
	 */
	private byte[] packetOnContent;

	public String getYdStId() {
		return ydStId;
	}

	public void setYdStId(String ydStId) {
		this.ydStId = ydStId;
	}

	public String getPlcmachinename() {
		return plcmachinename;
	}

	public void setPlcmachinename(String plcmachinename) {
		this.plcmachinename = plcmachinename;
	}

	public byte[] getPacketOnContent() {
		return packetOnContent;
	}

	public void setPacketOnContent(byte[] packetOnContent) {
		this.packetOnContent = packetOnContent;
	}

	/**
	 * Runs the command once and does not check the boolean that executeCmd returns. Errors from
	 * creating or running the command are logged and not rethrown.
	 */
	@Override
	public void restoreData()
	{
		try
		{
			LogUtil.LogDebug(logger, "[SortInfo.restoreData] Try Restore Packet Off Again. [Barcode:" + barcode + "]");
			ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOffCmd", this);
			SQLCommandExecutor.getInstance().executeCmd(command);
		}
		catch (Exception ex)
		{
			LogUtil.LogError(logger, "Restore PacketOff Message In Sort Info Error -- Exception : " + ex);
		}
	}
	
	/**
	 * Uses the keys "droppedSlot", lowercase "barcode", "slotsList" and "trunNumber". Clients that
	 * read these messages need the spellings to stay exactly as they are.
	 */
	public void sendPacketOffToClient()
	{
		try
		{
			JSONObject sortInfoObj = new JSONObject();
			sortInfoObj.put("ServiceName", "SortResult");
    		sortInfoObj.put("droppedSlot", getDroppedSlotId());
    		sortInfoObj.put("barcode", getBarcode());
    		sortInfoObj.put("trunNumber", getTurnNumber());
    		sortInfoObj.put("carId", getCarId());
    		sortInfoObj.put("boxCode", getBoxCode());
    		sortInfoObj.put("slotsList", getSlotsList());
    		// Serialized once before the loop, so every channel gets identical bytes, encoded by
    		// getBytes() in the platform's default charset.
    		String sortInfoStr = sortInfoObj.toString();
    		// The loop sits inside the try, so an exception on one channel stops delivery to the
    		// channels after it. Here that exception is dropped without any log.
    		for (Channel channel : JsonChannelManager.getInstance().getChannelList())
    		{
    			JsonChannelManager.getInstance().commitResponse(channel, sortInfoStr.getBytes(), false);
    		}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Unlike sendPacketOffToClient, this message uses capital "Barcode" and "slotList", adds
	 * "obrNumber" from obr and has no dropped slot. Receivers must tell the two apart by
	 * ServiceName.
	 */
	public void sendSortInfoToClient()
	{
		try
		{
			JSONObject sortInfoObj = new JSONObject();
			//ServiceName	当前为"SortInfo"
    		sortInfoObj.put("ServiceName", "SortInfo");
    		sortInfoObj.put("Barcode", getBarcode());
    		sortInfoObj.put("trunNumber", getTurnNumber());
    		sortInfoObj.put("carId", getCarId());
    		sortInfoObj.put("boxCode", getBoxCode());
    		sortInfoObj.put("slotList", getSlotsList());
    		sortInfoObj.put("obrNumber", obr);
    		String sortInfoStr = sortInfoObj.toString();
    		// Same per-channel push as in sendPacketOffToClient, but an exception here is logged
    		// with its message before the rest of the channels are skipped.
    		for (Channel channel : JsonChannelManager.getInstance().getChannelList())
    		{
    			JsonChannelManager.getInstance().commitResponse(channel, sortInfoStr.getBytes(), false);
    		}
		}
		catch(Exception ex)
		{
			LogUtil.LogError(logger,"[Method]:[sendRequestSortIntoToRemoteLogger] ,[Message]:[sort info send to remote logger error : "+ex.getMessage()+"]");
		}
	}

	/**
	 * Sets only the single barcode field; barcodeList is not changed.
	 */
	public void setBarcode(String mailBarcode)
	{
		this.barcode = mailBarcode;
	}

	public void setBoxCode(String boxCode)
	{
		this.boxCode = boxCode;
	}

	public void setCarId(String carId)
	{
		this.carId = carId;
	}

	public void setDroppedSlotId(int droppedSlotId)
	{
		this.droppedSlotId = droppedSlotId;
	}

	public void setErrorCodePLC(int errorCodePLC)
	{
		this.errorCodePLC = errorCodePLC;
	}

	/**
	 * Writes the int errorCodeSVR field; the String errorCode field is set only by setErrorCode.
	 */
	public void setErrorCodeSVR(int errorCode)
	{
		this.errorCodeSVR = errorCode;
	}

	public void setObr(int obr)
	{
		this.obr = obr;
	}

	public void setPlatId(String providePlatId)
	{
		this.platId = providePlatId;
	}

	public void setPlatMode(String supplyMode)
	{
		this.platMode = supplyMode;
	}

	public void setPlcId(String plcId)
	{
		this.plcId = plcId;
	}

	public void setScannedMode(String scannedMode)
	{
		this.scannedMode = scannedMode;
	}

	public void setScannedPlatType(String scannedPlatType)
	{
		this.scannedPlatType = scannedPlatType;
	}

	public void setSiteCode(String siteCode)
	{
		this.siteCode = siteCode;
	}

	public void setSiteCodeValue(int siteCodeValue)
	{
		this.siteCodeValue = siteCodeValue;
	}

	public void setSlotDistrict(int slotDistrict)
	{
		this.slotDistrict = slotDistrict;
	}

	public void setSortingId(String sortingId)
	{
		this.sortingId = sortingId;
	}

	public void setSortMode(String sortMode)
	{
		this.sortMode = sortMode;
	}

	// Cross-belt (002) fields: tray, pipeline and the upstream's parcel and sort-port codes.
	private String carStatus;
	private String trayCode;
	private String sorterPipeline;
	private String parcelCode;
	private String sortPortCode;

	public String getCarStatus() {
		return carStatus;
	}

	public String getTrayCode() {
		return trayCode;
	}

	public String getSorterPipeline() {
		return sorterPipeline;
	}

	public void setSorterPipeline(String sorterPipeline) {
		this.sorterPipeline = sorterPipeline;
	}

	public String getParcelCode() {
		return parcelCode;
	}

	public String getSortPortCode() {
		return sortPortCode;
	}

	public void setSortResultId(int sortResultId)
	{
		this.sortResultId = sortResultId;
	}

	public void setTimePacketOff(String packetOffTime)
	{
		this.timePacketOff = packetOffTime;
	}

	public void setTimeScanned(String timeScanned)
	{
		this.timeScanned = timeScanned;
	}

	public void setTimestampComplement(Timestamp timestampComplement)
	{
		this.timestampComplement = timestampComplement;
	}

	public void setTimestampPacketOff(Timestamp timestampPacketOff)
	{
		this.timestampPacketOff = timestampPacketOff;
	}

	public void setTimestampPacketOn(Timestamp timestampPacketOn)
	{
		this.timestampPacketOn = timestampPacketOn;
	}

	public void setTimestampScanned(Timestamp timestampScanned)
	{
		this.timestampScanned = timestampScanned;
	}

	public void setUploadFlag(int uploadFlag)
	{
		this.uploadFlag = uploadFlag;
	}

	public void setUploadNum(int uploadNum)
	{
		this.uploadNum = uploadNum;
	}

	/**
	 * The int overload widens to double before it stores, so setVolume(3) and setVolume(3.0) both
	 * store 3.0. An int argument picks this overload and a double argument picks the one below.
	 */
	public void setVolume(int volume)
	{
		this.volume = volume;
	}

	public void setWebJDCode(int webJDCode)
	{
		this.webJDCode = webJDCode;
	}

	/**
	 * The int overload of setWeight widens to double just as setVolume does, so fractional
	 * kilograms need the double overload.
	 */
	public void setWeight(int weight)
	{
		this.weight = weight;
	}
	
	public void setUserCode(String userCode)
	{
		this.userCode = userCode;
	}

	public void setPackageNo(String packageNo)
	{
		this.packageNo = packageNo;
	}
			
	public void setComplementCode(String complementCode)
	{
		this.complementCode = complementCode;
	}
	
	public void setEndCameraCode(String endCameraCode)
	{
		this.endCameraCode = endCameraCode;
	}
	
	public void setSortTime(String sortTime)
	{
		this.sortTime = sortTime;
	}
	
	public void setWeight(double weight) 
	{
		this.weight = weight;
	}
	
	public void setVolume(double volume) 
	{
		this.volume = volume;
	}
	
	public void setTurnNumber(String turnNumber)
	{
		this.turnNumber = turnNumber;
	}
    
	public void setLineCode(String lineCode)
	{
		this.lineCode = lineCode;
	}
    
    public void setScanTime(String scanTime)
    {
        this.scanTime = scanTime;
    }

    public void setCameraCode(String cameraCode)
    {
        this.cameraCode = cameraCode;
    }

    public void setLayer(String layer)
    {
        this.layer = layer;
    }
    
    public void setErrCode(String errCode)
    {
        this.errCode = errCode;
    }
    
    public void setSortSource(String sortSource)
    {
        this.sortSource = sortSource;
    }
    
    public void setWblWeight(double wblWeight)
    {
        this.wblWeight = wblWeight;
    }

	public void setWblCode(String wblCode)
	{
		this.WblCode = wblCode;
	}

	public List<String> getSiteCodeList()
	{
		return siteCodeList;
	}
	
	public int getIsNeedVideoCoding()
	{
		return this.isNeedVideoCoding;
	}
	
	public void setIsNeedVideoCoding(int isNeedVideoCoding)
	{
		this.isNeedVideoCoding =isNeedVideoCoding;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getOriginalErrorCode() {
		return originalErrorCode;
	}

	public void setOriginalErrorCode(int originalErrorCode) {
		this.originalErrorCode = originalErrorCode;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public String getOrderMode() {
		return orderMode;
	}

	public void setOrderMode(String orderMode) {
		this.orderMode = orderMode;
	}

	public String getBatchCode() {
		return batchCode;
	}

	public void setBatchCode(String batchCode) {
		this.batchCode = batchCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFindSlotStatus() {
		return findSlotStatus;
	}

	public void setFindSlotStatus(String findSlotStatus) {
		this.findSlotStatus = findSlotStatus;
	}

	public String getPacketSerialNo() {
		return packetSerialNo;
	}

	public void setPacketSerialNo(String packetSerialNo) {
		this.packetSerialNo = packetSerialNo;
	}

	public String getComplementResult() {
		return complementResult;
	}

	public void setComplementResult(String complementResult) {
		this.complementResult = complementResult;
	}

	public JSONObject getDataObj() {
		return dataObj;
	}

	public void setDataObj(JSONObject dataObj) {
		this.dataObj = dataObj;
	}

	public int getDroppedErrorCode() {
		return droppedErrorCode;
	}

	public void setDroppedErrorCode(int droppedErrorCode) {
		this.droppedErrorCode = droppedErrorCode;
	}

	public int getInterceptFlag() {
		return interceptFlag;
	}

	public void setInterceptFlag(int interceptFlag) {
		this.interceptFlag = interceptFlag;
	}

	public String getPackCode() {
		return packCode;
	}

	public void setPackCode(String toPackCode) {
		this.packCode = toPackCode;
	}

	public String getSortInfoMode() {
		return sortInfoMode;
	}

	public void setSortInfoMode(String sortInfoMode) {
		this.sortInfoMode = sortInfoMode;
	}

	/**
	 * Returns the live final list; adding plan items here is the only way to fill it.
	 */
	public List<SortPlanItem> getSortPlanList() {
		return sortPlanList;
	}

	public void setNextStaCode(String nextStaCode) {
		this.nextStaCode = nextStaCode;
	}

	public int getServerErrorCode() {
		return serverErrorCode;
	}

	public void setServerErrorCode(int serverErrorCode) {
		this.serverErrorCode = serverErrorCode;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Always returns 1, as nothing in this class sets the field.
	 */
	public int getPlcPlatID() {
		return plcPlatID;
	}

	public int getRookieServerError() {
		return rookieServerError;
	}

	public void setRookieServerError(int rookieServerError) {
		this.rookieServerError = rookieServerError;
	}
	
}
