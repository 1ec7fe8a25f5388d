/*
 * Holds one shared set of site, supplier, server, FTP, weight and sorting settings for the luolai
 * controllers. Callers reach it through getInstance and fill it through its setters. The instance
 * is created lazily by a nested holder class. No setter checks or parses its value, so limits and
 * ports stay plain strings. init copies initSortMode into stoMode, so setInitSortMode must run
 * before init for the mode to take effect. createStoSortStatic then reads stoMode to choose the
 * Flag it writes into a JSON statistics request built from a StaticInfo.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.StaticInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class LuolaiCommonParams {
	/**
	 * createStoSortStatic only tests stoMode for the substring "arri", so ARRIVAL gives Flag "0"
	 * while DEPARTURE and BACK both give "1".
	 */
	public static final String STO_MODE_ARRIVAL 		= "arrival";
	public static final String STO_MODE_DEPARTURE 		= "departure";
	public static final String STO_MODE_BACK 			= "back";
	
	private String stoSiteCode;
	private String stoSupplierID;
	private String stoSupplierType;
	private String stoServerStaticHost;
	private String stoServerStaticPort;
	private int provideNumber;
	/**
	 * Stored as an int, not a boolean; this class does not interpret its values.
	 */
	private int isUseVC;	
	private String serverFtpUrl;
	private String ftpUrl;
	private String ftpUser;
	private String ftpPwd;
	private String pictureExpire;
	private String initSortMode;
	private String stoPattern;
	private String SmsPhoneNumber;
	private String SiteName;
	private String Threshold;
	private String remoteStoServer;
	private String remotePort;
	private String productID;
	private String deviceID;

	/**北京保存订单时，是否需要请求，妥投类型的总包件数据(贵宾纸)，将槽位号与包件关系打印出来*/
	private boolean requestWebSlot = false;
	/**分播线速度*/
	private float speed = 2.0f;
	/**上一波次编码*/
	private long curBanci = 0;
	/**每层拦截笼车格口数*/
	private int eachLayerPlatNums = 0;
	/**波次用户自定义，包括账单自带波次和后续人工设置*/
	private boolean isUserBanci = false;
	/**下波次拦截小时*/
	private int nextSortInterceptHour=24;
	/**是否有监控服务，以决定中件翻译找不到情况下是否请求webservice单个获取格口*/
	private boolean isHavaMonitorService = false;
	/**是否打印物通单，对应字段LPN_TYPE*/
	private int isUploadWutong = 1;
	/**标准包件单号*/
	private String standPagkageWayBill = "772006793065188";
	/**标准包件重量 千克, 根据标准包单号称重*/
	private float standWight = 1.0f;
	/**派件重量容差限制-北京*/
	private boolean isDepWeightCare = true;
	/**
	 * Kept as raw text and never converted here, so a malformed limit only shows up where a caller
	 * parses it.
	 */
	private String depWeightLimit;
	/**到件重量容差限制-北京*/
	private boolean isArrivalWeightCare = false;
	private String arrivalWeightLimit;
	/**最大差异重量；派件处置位处置时，订单总重量与台车称重机返回重量之差做指挥判断*/
	private String maxDiffWeight;
	/**
	 * Used by init and createStoSortStatic for the log tasks they queue when they catch an
	 * exception.
	 */
	private static final Logger logger = Logger.getLogger(LuolaiCommonParams.class);
	/**目前iCR系统的分拣模式，arrival 为到件分拣    departure 为 派件分拣*/
	private String stoMode;
	/**
	 * The holder class is only initialized on the first call, and the JVM's class-initialization
	 * locking makes the instance get created once even under concurrent first calls.
	 */
	public static LuolaiCommonParams getInstance() {
		return STOCommonParamsHolder.INSTACNE;
	}
	
	/**
	 * Its static field is built when this class is first touched, giving lazy creation without
	 * explicit locking.
	 */
	private static class STOCommonParamsHolder {
		private static LuolaiCommonParams INSTACNE = new LuolaiCommonParams();
	}
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private LuolaiCommonParams() {

	}
	
	public String getStoMode() {
		return stoMode;
	}
	
	/**
	 * Reads initSortMode through getInstance rather than this, which is the same object when init
	 * runs on the singleton. If initSortMode was never set, stoMode becomes null and later
	 * createStoSortStatic calls land in their catch block. A caught exception is logged and leaves
	 * stoMode as it was.
	 */
	public void init(){
		try {
			this.stoMode = LuolaiCommonParams.getInstance().getInitSortMode();
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "STOCommonParams init catch an exception : "
							+ e.getMessage(), 2));
		}
	}

	/**
	 * Overrides whatever init copied; createStoSortStatic uses the value current at its call.
	 */
	public void setStoMode(String stoMode) {
		this.stoMode = stoMode;
	}
	
	public String getStoSiteCode() {
		return stoSiteCode;
	}

	public void setStoSiteCode(String stoSiteCode) {
		this.stoSiteCode = stoSiteCode;
	}

	public String getStoSupplierID() {
		return stoSupplierID;
	}

	public void setStoSupplierID(String stoSupplierID) {
		this.stoSupplierID = stoSupplierID;
	}

	public String getStoSupplierType() {
		return stoSupplierType;
	}

	public void setStoSupplierType(String stoSupplierType) {
		this.stoSupplierType = stoSupplierType;
	}

	public String  getSmsPhoneNumber() {
		return SmsPhoneNumber;
	}
	
	public void setSmsPhoneNumber(String SmsPhoneNumber) {
		this.SmsPhoneNumber = SmsPhoneNumber;
	}

	public String getSiteName() {
		return SiteName;
	}

	public void setSiteName(String siteName) {
		SiteName = siteName;
	}
	
	public String getPictureExpire() {
		return pictureExpire;
	}

	/**
	 * The parameter is named date but is stored as plain text with no format check.
	 */
	public void setPictureExpire(String date) {
		this.pictureExpire = date;
	}
	
	
	public String getStoServerStaticHost() {
		return stoServerStaticHost;
	}

	public void setStoServerStaticHost(String stoServerStaticHost) {
		this.stoServerStaticHost = stoServerStaticHost;
	}

	public String getStoServerStaticPort() {
		return stoServerStaticPort;
	}

	public void setStoServerStaticPort(String stoServerStaticPort) {
		this.stoServerStaticPort = stoServerStaticPort;
	}
	
	public String getServerFtpUrl() {
		return serverFtpUrl;
	}

	public void setServerFtpUrl(String url) {
		this.serverFtpUrl = url;
	}

	/**
	 * Flag is "0" when stoMode contains "arri" and "1" otherwise; the test is case-sensitive, so
	 * "Arrival" gives "1". With stoMode null, the contains call throws before any key is set, the
	 * exception is logged, and the method returns "{}".
	 */
	public String createStoSortStatic(StaticInfo staticInfo){
		JSONObject requestObj = new JSONObject();
		try {
			String Flag ="0";
			if(stoMode.contains("arri")){
				Flag = "0";
			}
			else{
				Flag = "1";
			}
			requestObj.put("Site_No", staticInfo.getSiteCode());
			requestObj.put("Supplier_Id", staticInfo.getSupplierID());
			requestObj.put("Device_Type", staticInfo.getDeviceType());
			requestObj.put("Device_Id", staticInfo.getDeviceID());
			requestObj.put("Flag", Flag);
			requestObj.put("Numbers", staticInfo.getNumbers());
			requestObj.put("SupplyPlatform_Num", staticInfo.getPlatID());
			requestObj.put("Supply_Type", staticInfo.getSupplierType());
			// Date and Time come from two separate Date objects, formatted as yyyy-MM-dd and HH:mm
			// in the JVM's default time zone.
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = dt.format(new Date());
			SimpleDateFormat dtm = new SimpleDateFormat("HH:mm");
			String strTime = dtm.format(new Date());
			requestObj.put("Date", strDate);
			requestObj.put("Time",strTime);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "Catch Exception when createStoSortStatic info ,Exception Message:" + e.getMessage(),
							2));
		}
		// Reached on success and failure alike; after an exception partway through, the keys
		// already put are still returned.
		return requestObj.toString();
	}
	public int getProvideNumber() {
		return provideNumber;
	}

	public void setProvideNumber(int provideNumber) {
		this.provideNumber = provideNumber;
	}

	public int getIsUseVC() {
		return isUseVC;
	}

	public void setIsUseVC(int isUseVC) {
		this.isUseVC = isUseVC;
	}

	public String getFtpUrl() {
		return ftpUrl;
	}

	public void setFtpUrl(String ftpUrl) {
		this.ftpUrl = ftpUrl;
	}

	public String getFtpUser() {
		return ftpUser;
	}

	public void setFtpUser(String ftpUser) {
		this.ftpUser = ftpUser;
	}

	public String getFtpPwd() {
		return ftpPwd;
	}

	public void setFtpPwd(String ftpPwd) {
		this.ftpPwd = ftpPwd;
	}

	public String getInitSortMode() {
		return initSortMode;
	}

	/**
	 * Setting this after init does not change stoMode; call setStoMode or init again.
	 */
	public void setInitSortMode(String initSortMode) {
		this.initSortMode = initSortMode;
	}

	public String getStoPattern() {
		return stoPattern;
	}

	public void setStoPattern(String stoPattern) {
		this.stoPattern = stoPattern;
	}

	public void setThreshold(String string) {
		Threshold = string;
	}

	public String getThreshold() {
		return Threshold;
	}

	public String getRemoteStoServer() {
		return remoteStoServer;
	}

	public void setRemoteStoServer(String remoteStoServer) {
		this.remoteStoServer = remoteStoServer;
	}

	public String getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	/**北京保存订单时，是否需要请求，妥投类型的总包件数据(贵宾纸)，将槽位号与包件关系打印出来*/
	public boolean isRequestWebSlot() {
		return requestWebSlot;
	}
	public void setRequestWebSlot(boolean requestWebSlot) {
		this.requestWebSlot = requestWebSlot;
	}
	/**
	 * Returns 2.0f until set.
	 */
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	/**上一波次编码*/
	public long getCurBanci() {
		return curBanci;
	}
	public void setCurBanci(long curBanci) {
		this.curBanci = curBanci;
	}
	/**每层拦截笼车格口数*/
	public int getEachLayerPlatNums() {
		return eachLayerPlatNums;
	}
	public void setEachLayerPlatNums(int eachLayerPlatNums) {
		this.eachLayerPlatNums = eachLayerPlatNums;
	}
	/**波次用户自定义，包括账单自带波次和后续人工设置*/
	public boolean isUserBanci() {
		return isUserBanci;
	}
	public void setUserBanci(boolean isUserBanci) {
		this.isUserBanci = isUserBanci;
	}
	/**下波次拦截小时*/
	public int getNextSortInterceptHour() {
		// Returns 24 until set; the setter has no range check, so zero or negative hours are
		// stored as given.
		return nextSortInterceptHour;
	}
	/**下波次拦截小时*/
	public void setNextSortInterceptHour(int nextSortInterceptHour) {
		this.nextSortInterceptHour = nextSortInterceptHour;
	}
	/**是否有监控服务，以决定中件翻译找不到情况下是否请求webservice单个获取格口*/
	public boolean isHavaMonitorService() {
		return isHavaMonitorService;
	}
	/**是否有监控服务，以决定中件翻译找不到情况下是否请求webservice单个获取格口*/
	public void setHavaMonitorService(boolean isHavaMonitorService) {
		this.isHavaMonitorService = isHavaMonitorService;
	}
	/**是否打印物通单，对应字段LPN_TYPE*/
	public int getIsUploadWutong() {
		// An int defaulting to 1, not a boolean.
		return isUploadWutong;
	}
	/**是否打印物通单，对应字段LPN_TYPE*/
	public void setIsUploadWutong(int isUploadWutong) {
		this.isUploadWutong = isUploadWutong;
	}
	/**标准包件单号*/
	public String getStandPagkageWayBill() {
		// Returns the built-in default waybill string until setStandPagkageWayBill replaces it.
		return standPagkageWayBill;
	}
	/**标准包件单号*/
	public void setStandPagkageWayBill(String standPagkageWayBill) {
		this.standPagkageWayBill = standPagkageWayBill;
	}
	/**标准包件重量 千克, 根据标准包单号称重*/
	public float getStandWight() {
		return standWight;
	}
	/**标准包件重量 千克, 根据标准包单号称重*/
	public void setStandWight(float standWight) {
		this.standWight = standWight;
	}
	/**派件重量容差限制-北京*/
	public boolean isDepWeightCare() {
		// Defaults to true, while the arrival flag defaults to false.
		return isDepWeightCare;
	}
	/**派件重量容差限制-北京*/
	public void setDepWeightCare(boolean isDepWeightCare) {
		this.isDepWeightCare = isDepWeightCare;
	}
	/**
	 * Null until set; unlike the boolean flags it has no default.
	 */
	public String getDepWeightLimit() {
		return depWeightLimit;
	}
	public void setDepWeightLimit(String depWeightLimit) {
		this.depWeightLimit = depWeightLimit;
	}
	/**到件重量容差限制-北京*/
	public boolean isArrivalWeightCare() {
		return isArrivalWeightCare;
	}
	/**到件重量容差限制-北京*/
	public void setArrivalWeightCare(boolean isArrivalWeightCare) {
		this.isArrivalWeightCare = isArrivalWeightCare;
	}
	public String getArrivalWeightLimit() {
		return arrivalWeightLimit;
	}
	public void setArrivalWeightLimit(String arrivalWeightLimit) {
		this.arrivalWeightLimit = arrivalWeightLimit;
	}
	/***最大差异重量；派件处置位处置时，订单总重量与台车称重机返回重量之差做指挥判断*/
	public String getMaxDiffWeight() {
		// Also raw text, and null until set.
		return maxDiffWeight;
	}
	/***最大差异重量；派件处置位处置时，订单总重量与台车称重机返回重量之差做指挥判断*/
	public void setMaxDiffWeight(String maxDiffWeight) {
		this.maxDiffWeight = maxDiffWeight;
	}

}
