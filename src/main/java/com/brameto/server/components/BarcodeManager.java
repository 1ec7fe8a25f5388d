/*
 * Holds barcode checks and the barcode regex strings loaded from the web, plus a concurrent map of
 * SortInfo objects keyed by string, behind a single shared instance. The web regexes are only
 * stored and returned here, and the box check uses the fixed boxRegex.
 */
package com.brameto.server.components;

import com.brameto.server.components.data.SortInfo;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/***
 * 保存条码规则并校验条码
 */
public class BarcodeManager {
	/**
	 * In the holder idiom the JVM creates INSTANCE once, on the first getInstance call, without
	 * explicit locking.
	 */
	private static class BarcodeManagerHolder {
		private static final BarcodeManager INSTANCE = new BarcodeManager();
	}

	/**
	 * log4j日志记录对象
	 */
	protected static final Logger logger = Logger
			.getLogger(BarcodeManager.class);

	public static BarcodeManager getInstance() {
		return BarcodeManagerHolder.INSTANCE;
	}
	public static void testmain(String[] args) {

	}
	/**
	 * 箱条码规则
	 */
	private final String boxRegex = "^[A-Z]{2}[A-Z0-9]{14,16}[0-9]{8}$";
	/**
	 * 从web加载的箱条码规则
	 */
	private String webBoxRegex;
	/**
	 * 从web加载的包袋条码规则
	 */
	private String webPackageRegex;
	private final ConcurrentHashMap<String, SortInfo> videoSortInfos;

	private BarcodeManager() {
		videoSortInfos = new ConcurrentHashMap<String, SortInfo>();
	}

	public Boolean checkBarcodeValid(String barcode) {
		Boolean ret = false;
		try {
			// Only lengths 5 to 99 pass, so "1234" fails and "12345" passes. A null barcode throws
			// inside the try and yields false.
			if (barcode.length() > 4 && barcode.length() < 100)
				ret = true;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public Boolean checkBoxCodeValid(String boxCode) {
		Boolean ret = false;
		try {
			// matches tests the whole string, and a null boxCode ends in the catch and returns
			// false.
			ret = boxCode.matches(this.boxRegex);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public void createSortInfoBarcodeList(SortInfo sortInfo) {

	}

	public String getWebBoxRegex() {
		return webBoxRegex;
	}

	public String getWebPackageRegex() {
		return webPackageRegex;
	}

	public void init() {

	}

	public void setWebBoxRegex(String webBoxRegex) {
		this.webBoxRegex = webBoxRegex;
	}

	public void setWebPackageRegex(String webPackageRegex) {
		this.webPackageRegex = webPackageRegex;
	}

	public ConcurrentHashMap<String, SortInfo> getVideoSortInfos() {
		return videoSortInfos;
	}
}
