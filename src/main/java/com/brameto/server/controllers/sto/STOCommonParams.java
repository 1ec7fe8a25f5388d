/*
 * Keeps the STO site settings in one shared instance reached through getInstance. Most members are
 * plain values stored and read through accessors; the current sort mode is the one the barcode
 * controller reads on every scan. init copies the configured initial sort mode into the current
 * mode, so setInitSortMode must be called before init, or the mode stays null until setStoMode is
 * called. createStoSortStatic turns a StaticInfo and the current mode into a JSON request string
 * stamped with the local date and time.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.StaticInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOCommonParams {

	/**
	 * Compared by equals against the current mode in the barcode controller; a mode equal to
	 * neither constant skips both lookup branches there.
	 */
	public static final String STO_MODE_ARRIVAL = "arrival";

	public static final String STO_MODE_DEPARTURE = "departure";
	
	 private String stoSiteCode;
	 
	 private String stoSupplierID;
	 
	 private String stoSupplierType;
	 
	 private String stoServerStaticHost;
	 
	 private String stoServerStaticPort;
	 
	 private int provideNumber;
	 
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
	 
	 //是否请求了web层的槽位配置,默认为false
	 private boolean requestWebSlot=false;
	 
	 //皮带的速度值
	 private float speed=2;
	 
	 //记录根据时间算出来的批次号
	 private long curBanci=0;
	 
	 //每层的月台数
	 private int eachLayerPlatNums=0;
	 
	 //是否使用配置界面设置的批次号
	 private boolean isUserBanci=false;
	 
	 //存储第二天拦截信息的时点，默认24
	 private int nextSortInterceptHour=24;
	 
	 /**
	  * When true, packet-off handling adds each correct parcel's weight to its slot's total and
	  * sends a drop message to the clients.
	  */
	 private boolean isHavaMonitorService=false;
	 
	 private int isUploadWutong=1;

	private static final Logger logger = Logger.getLogger(STOCommonParams.class);

	// 当前分拣的模式
	private String stoMode;

	/**
	 * INSTACNE is created once, when the holder class is first loaded by the first getInstance
	 * call.
	 */
	private static class STOCommonParamsHolder {
		private static STOCommonParams INSTACNE = new STOCommonParams();
	}

	public static STOCommonParams getInstance() {
		return STOCommonParamsHolder.INSTACNE;
	}

	/**
	 * The constructor is private, so the only instance is the one returned by getInstance.
	 */
	private STOCommonParams() {
	}

	/**
	 * Returns null until init or setStoMode has run.
	 */
	public String getStoMode() {
		return stoMode;
	}

	/**
	 * 初始化参数信息
	 */
	public void init() {
		try {
			// getInstance returns this same object, so this line just copies initSortMode into
			// stoMode.
			this.stoMode = STOCommonParams.getInstance().getInitSortMode();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"STOCommonParams init catch an exception : " + ex.getMessage(), 2));
		}
	}

	/**
	 * A new mode takes effect on the next scan, since the barcode controller reads the mode each
	 * time.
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

	public String getSmsPhoneNumber() {
		return SmsPhoneNumber;
	}

	public void setSmsPhoneNumber(String smsPhoneNumber) {
		SmsPhoneNumber = smsPhoneNumber;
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
	 * Builds the request from StaticInfo fields, a mode flag and the current date and time, then
	 * returns the JSON text. If anything throws, the error is logged and the object is returned as
	 * filled so far. For example, a null mode throws at the contains check before any put, which
	 * gives "{}".
	 */
	public String createStoSortStatic(StaticInfo staticInfo) {

		JSONObject requestObj = new JSONObject();

		try {
			String Flag = "0";
			// This is a substring check, not equals: "arrival" gives Flag "0", while "departure"
			// or any other mode without "arri" gives "1".
			if (stoMode.contains("arri")) {
				Flag = "0";
			} else {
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
			// The formatters are created on each call and use the default time zone; the date is
			// year-month-day and the time is 24-hour hour and minute.
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = dt.format(new Date());
			SimpleDateFormat dtm = new SimpleDateFormat("HH:mm");
			String strTime = dtm.format(new Date());
			requestObj.put("Date", strDate);
			requestObj.put("Time", strTime);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Catch Exception when createStoSortStatic info ,Exception Message:" + e.getMessage(),
							2));
		}
		// Reached even after a failure, so callers get a JSON string rather than an exception or
		// null.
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

	public void setInitSortMode(String initSortMode) {
		this.initSortMode = initSortMode;
	}

	public String getStoPattern() {
		return stoPattern;
	}

	public void setStoPattern(String stoPattern) {
		this.stoPattern = stoPattern;
	}

	public void setThreshold(String threshold) {
		Threshold = threshold;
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

	public boolean isRequestWebSlot() {
		return requestWebSlot;
	}

	public void setRequestWebSlot(boolean requestWebSlot) {
		this.requestWebSlot = requestWebSlot;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public long getCurBanci() {
		return curBanci;
	}

	public void setCurBanci(long curBanci) {
		this.curBanci = curBanci;
	}

	public int getEachLayerPlatNums() {
		return eachLayerPlatNums;
	}

	public void setEachLayerPlatNums(int eachLayerPlatNums) {
		this.eachLayerPlatNums = eachLayerPlatNums;
	}

	public boolean isUserBanci() {
		return isUserBanci;
	}

	public void setUserBanci(boolean isUserBanci) {
		this.isUserBanci = isUserBanci;
	}

	public int getNextSortInterceptHour() {
		return nextSortInterceptHour;
	}

	public void setNextSortInterceptHour(int nextSortInterceptHour) {
		this.nextSortInterceptHour = nextSortInterceptHour;
	}

	public boolean isHavaMonitorService() {
		return isHavaMonitorService;
	}

	public void setHavaMonitorService(boolean isHavaMonitorService) {
		this.isHavaMonitorService = isHavaMonitorService;
	}

	public int getIsUploadWutong() {
		return isUploadWutong;
	}

	public void setIsUploadWutong(int isUploadWutong) {
		this.isUploadWutong = isUploadWutong;
	}

}
