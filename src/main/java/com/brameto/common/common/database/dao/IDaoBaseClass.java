/*
 * Declares the operations DaoBaseClass implements for each table DAO: reads (all rows, a page or a
 * count), deletes, inserts (single, duplicate-skipping or batched), truncation and updates. Each
 * operation runs on the one table the implementer names.
 */
package com.brameto.common.common.database.dao;

import com.brameto.common.common.database.bean.DbPageData;
import com.brameto.common.common.database.bean.ParamBean;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.jstl.sql.Result;

/**
 * Generic access to one table: the column values of a call come as a map of ParamBeans.
 */
public interface IDaoBaseClass {
	Result GetAllData(Map<String, ParamBean> maps, String condition, String group, String having, String[] ignoreKeys,
			boolean isOrderDesc);

	/**
	 * count is the known row count. DaoBaseClass passes a positive count on as determinate and
	 * searches keywords in the DAO's keyword columns.
	 */
	DbPageData GetDataByPage(int pageSize, int currentPage, int count, Map<String, ParamBean> maps, String keywords,
			String[] ignoreKeys, String group, String having, boolean isOrderDesc);

	int DeleteDataInfoById(String id);

	int DeleteDataInfoByCondition(Map<String, ParamBean> maps, String condition, String group, String having,
			String[] ignoreKeys);

	int GetCountByCondition(Map<String, ParamBean> maps, String keywords, String condition, String[] ignoreKeys);

	int AddNewDataInfo(Map<String, ParamBean> maps);

	int AddIgnoreDataInfo(Map<String, ParamBean> maps, boolean isIgnore);

	int BatchAddData(List<Map<String, ParamBean>> list, int batchSize, int commitSize);

	boolean TruncationData();

	int UpdateDataById(Map<String, ParamBean> maps, String id);

	/**
	 * DaoBaseClass builds the condition key + "=?" and binds value to it, so the rows whose key
	 * column equals value are updated.
	 */
	int UpdateDataByCondition(Map<String, ParamBean> maps, String key, String value);
}
