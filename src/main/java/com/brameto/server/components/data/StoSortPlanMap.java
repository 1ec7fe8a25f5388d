package com.brameto.server.components.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the STO sort plan map (plan key to comma-joined slot ids) that the reset commands fill
 * in place.
 */
public class StoSortPlanMap {
	/**
	 * The caller's map is stored as given, not copied, so writes through either reference are seen
	 * by both.
	 */
	private final ConcurrentHashMap<String, String> sortPlanMap;

	public StoSortPlanMap(ConcurrentHashMap<String, String> sortPlanMap) {
		this.sortPlanMap = sortPlanMap;
	}

	public ConcurrentHashMap<String, String> getSortPlanMap() {
		return sortPlanMap;
	}
}
