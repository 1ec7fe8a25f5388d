package com.brameto.common.common.database.bean;

import java.util.SortedMap;

/**
 * One page of rows and where it lies: page size and current page.
 */
public class DbPageData {
	private final int pageSize;
	private final int currentPage;
	/**
	 * Null until setPageData is called.
	 */
	private SortedMap[] pageData;

	/**
	 * Both values are stored as given, without range checks.
	 */
	public DbPageData(int pageSize, int currentPage) {
		this.pageSize = pageSize;
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public SortedMap[] getPageData() {
		return pageData;
	}

	public void setPageData(SortedMap[] pageData) {
		this.pageData = pageData;
	}
}
