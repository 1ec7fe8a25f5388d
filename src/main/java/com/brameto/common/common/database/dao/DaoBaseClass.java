package com.brameto.common.common.database.dao;

import com.brameto.common.common.database.DbHelper;
import com.brameto.common.common.database.bean.DbPageData;
import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.database.helper.IDatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.jstl.sql.Result;

/**
 * Base of the table DAOs: the IDaoBaseClass calls run on the table GetDataBaseName() names,
 * through the helper of the default database pool (taken when the DAO is made). Keys listed in
 * ignoreKeys are left out of the map before it becomes a condition; rows are identified by the
 * column "id".
 */
public abstract class DaoBaseClass implements IDaoBaseClass {
	private static final String COLUMN_ID = "id";

	/**
	 * Batch and commit sizes of BatchAddData(list), the same defaults the table services use.
	 */
	private static final int DEFAULT_BATCH_SIZE = 500;
	private static final int DEFAULT_COMMIT_SIZE = 1000;

	protected IDatabaseHelper dbHelper;

	protected DaoBaseClass() {
		// The helper is taken once here, so a later change of the default helper does not reach
		// DAOs made before it. It is null when the default pool has no helper.
		this.dbHelper = DbHelper.GetCurrentHelper();
	}

	public abstract String GetDataBaseName();

	/**
	 * The columns a keyword is searched in, or null.
	 */
	public abstract String[] GetKeywordsColumn();

	/**
	 * The columns rows are ordered by, or null.
	 */
	public abstract String[] GetOrderColumn();

	@Override
	public Result GetAllData(Map<String, ParamBean> maps, String condition, String group, String having,
			String[] ignoreKeys, boolean isOrderDesc) {
		return dbHelper.GetAllData(GetDataBaseName(), null, withoutKeys(maps, ignoreKeys), condition, false, null,
				group, having, orderColumns(isOrderDesc));
	}

	@Override
	public DbPageData GetDataByPage(int pageSize, int currentPage, int count, Map<String, ParamBean> maps,
			String keywords, String[] ignoreKeys, String group, String having, boolean isOrderDesc) {
		String[] order = orderColumns(isOrderDesc);
		// Example: order columns {"time","id"} with isOrderDesc give "time desc,id desc". A count
		// of 0 or less passes false.
		return dbHelper.GetDataPage(GetDataBaseName(), pageSize, currentPage, count, null,
				withoutKeys(maps, ignoreKeys), GetKeywordsColumn(), keywords,
				order == null ? null : String.join(",", order), count > 0, null, group, having, null);
	}

	@Override
	public int DeleteDataInfoById(String id) {
		return dbHelper.DeleteDataForId(GetDataBaseName(), id, COLUMN_ID);
	}

	/**
	 * group and having do not apply to a delete and are not used.
	 */
	@Override
	public int DeleteDataInfoByCondition(Map<String, ParamBean> maps, String condition, String group,
			String having, String[] ignoreKeys) {
		return dbHelper.DeleteDataForCondition(GetDataBaseName(), withoutKeys(maps, ignoreKeys), condition, null,
				null, null);
	}

	@Override
	public int GetCountByCondition(Map<String, ParamBean> maps, String keywords, String condition,
			String[] ignoreKeys) {
		return dbHelper.GetCount(GetDataBaseName(), withoutKeys(maps, ignoreKeys), GetKeywordsColumn(), condition,
				keywords, null, null, null);
	}

	@Override
	public int AddNewDataInfo(Map<String, ParamBean> maps) {
		return dbHelper.AddData(GetDataBaseName(), maps, false);
	}

	@Override
	public int AddIgnoreDataInfo(Map<String, ParamBean> maps, boolean isIgnore) {
		return dbHelper.AddData(GetDataBaseName(), maps, isIgnore);
	}

	@Override
	public int BatchAddData(List<Map<String, ParamBean>> list, int batchSize, int commitSize) {
		return dbHelper.BatchAddData(GetDataBaseName(), list, batchSize, commitSize);
	}

	public int BatchAddData(List<Map<String, ParamBean>> list) {
		return BatchAddData(list, DEFAULT_BATCH_SIZE, DEFAULT_COMMIT_SIZE);
	}

	@Override
	public boolean TruncationData() {
		return dbHelper.TruncateTable(GetDataBaseName());
	}

	@Override
	public int UpdateDataById(Map<String, ParamBean> maps, String id) {
		// The condition is "id=?", with id bound to the placeholder.
		return dbHelper.UpdateData(GetDataBaseName(), maps, COLUMN_ID + "=?", id);
	}

	/**
	 * Updates the rows whose column key holds value.
	 */
	@Override
	public int UpdateDataByCondition(Map<String, ParamBean> maps, String key, String value) {
		// key goes into the condition text as given and must be a column name; only value is bound
		// to the placeholder.
		return dbHelper.UpdateData(GetDataBaseName(), maps, key + "=?", value);
	}

	/**
	 * The order columns, each with " desc" when isOrderDesc; null without order columns.
	 */
	private String[] orderColumns(boolean isOrderDesc) {
		String[] columns = GetOrderColumn();
		if (columns == null || columns.length == 0) {
			return null;
		}
		String[] order = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Example: {"time","id"} with isOrderDesc give {"time desc","id desc"}.
			order[i] = isOrderDesc ? columns[i] + " desc" : columns[i];
		}
		return order;
	}

	private Map<String, ParamBean> withoutKeys(Map<String, ParamBean> maps, String[] ignoreKeys) {
		// With nothing to remove, the caller's own map is returned.
		if (maps == null || ignoreKeys == null || ignoreKeys.length == 0) {
			return maps;
		}
		// Works on a copy so the caller's map is left unchanged. The copy is a HashMap whatever
		// the input type.
		Map<String, ParamBean> kept = new HashMap<String, ParamBean>(maps);
		for (String key : ignoreKeys) {
			kept.remove(key);
		}
		return kept;
	}
}
