package com.brameto.server.controllers.yunda;

import com.brameto.server.components.data.SortInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the sort infos of the Yunda complement (CP) mode by barcode, so a complement result or a
 * drop can find the sort info it belongs to. A barcode without an entry gives null.
 */
public class YundaCPModeManager {

	private static class YundaCPModeManagerHolder {
		private static final YundaCPModeManager INSTANCE = new YundaCPModeManager();
	}

	public static YundaCPModeManager getInstance() {
		return YundaCPModeManagerHolder.INSTANCE;
	}

	private final ConcurrentHashMap<String, SortInfo> sortInfoMap = new ConcurrentHashMap<String, SortInfo>();

	private YundaCPModeManager() {
	}

	/**
	 * ConcurrentHashMap rejects null keys, so a null barcode throws NullPointerException instead
	 * of giving null.
	 */
	public SortInfo getSortInfoByBarcode(String barcode) {
		return sortInfoMap.get(barcode);
	}
}
