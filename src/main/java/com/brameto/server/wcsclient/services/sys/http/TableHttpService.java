/*
 * Exposes generic table operations as POST handlers, one per annotated URL. Each handler reads its
 * arguments from the decoded request parameters and forwards them to the DAO that
 * GlobalParam.databases holds under the request's tableName. Every handler has the same shape.
 * When userId and tableName are both present, it calls the DAO and replies with a success map
 * whose data entry carries the DAO result. Otherwise it replies with a failure map and touches no
 * DAO. BaseHttpServiceManager registers this service under NAME.
 */
package com.brameto.server.wcsclient.services.sys.http;

import com.brameto.common.common.database.bean.DbPageData;
import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.database.dao.IDaoBaseClass;
import com.brameto.common.common.httpserver.httpservice.BaseHttpService;
import com.brameto.common.common.httpserver.httpservice.IHttpRequest;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.GlobalParam;
import com.brameto.server.wcsclient.services.utils.ResponseUtil;
import com.brameto.server.wcsclient.services.utils.TypeUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.jstl.sql.Result;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class TableHttpService extends BaseHttpService {
	/**
	 * Key under which BaseHttpServiceManager registers this service.
	 */
	public static final String NAME = "table";

	private static final Logger logger = Logger
			.getLogger(TableHttpService.class);

	/**
	 * Returns the DAO's rows for the given field map, condition, group, having and ignoreKeys;
	 * isOrderDesc falls back to false when the request omits it.
	 */
	@IHttpRequest(Url = "get_all_data", Method = "POST")
	public void GetAllData(Channel channel, Map<String, Object> requestParam,
			HttpRequest request) {
		// maps is converted to a String-to-ParamBean map through the type token in TypeUtil; every
		// handler below that takes maps uses the same conversion.
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		String condition = getStringByParam(requestParam, "condition");
		String group = getStringByParam(requestParam, "group");
		String having = getStringByParam(requestParam, "having");
		String[] ignoreKeys = (String[]) getArrayByParam(requestParam, "ignoreKeys",
				TypeUtil.STRING_ARRAY_TYPE);
		boolean isOrderDesc = getBooleanByParam(requestParam, "isOrderDesc",
				false);

		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		// This gate is shared by every handler: both values must pass StringUtil.isNull. userId is
		// required here but is not otherwise used by these handlers.
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			// tableName is the key given to BaseDatabaseManager.addDatabase, and getDatabase
			// yields null for a key that was never registered, so the table must be registered at
			// startup.
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			Result data = dao.GetAllData(maps, condition, group, having,
					ignoreKeys, isOrderDesc);
			// The success flag only records that the gate passed; the DAO's own outcome travels in
			// data.
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			// Only the rows go out: getRows yields one map per row from column name to value, so
			// the client receives an array of row objects rather than the Result itself.
			result.put("data", data.getRows());
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "get_data_by_page", Method = "POST")
	public void GetDataByPage(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		// With neither pageSize nor currentPage sent, the DAO is asked for page 1 with a page size
		// of 25.
		int pageSize = getIntegerByParam(requestParam, "pageSize", 25);
		int currentPage = getIntegerByParam(requestParam, "currentPage", 1);
		// count defaults to 0 and is handed to the DAO together with the paging values.
		int count = getIntegerByParam(requestParam, "count", 0);
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		String keywords = getStringByParam(requestParam, "keywords");
		String group = getStringByParam(requestParam, "group");
		String having = getStringByParam(requestParam, "having");
		String[] ignoreKeys = (String[]) getArrayByParam(requestParam, "ignoreKeys",
				TypeUtil.STRING_ARRAY_TYPE);
		boolean isOrderDesc = getBooleanByParam(requestParam, "isOrderDesc",
				false);

		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			// Argument order differs from GetAllData: here ignoreKeys comes before group and
			// having, as this DAO method's signature requires.
			DbPageData data = dao.GetDataByPage(pageSize, currentPage, count,
					maps, keywords, ignoreKeys, group, having, isOrderDesc);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			// Unlike GetAllData, the whole DbPageData object is placed under data.
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "delete_data_info_by_id", Method = "POST")
	public void DeleteDataInfoById(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {

		// value is the only selector for the delete; the DAO's integer result is sent back as
		// data.
		String value = getStringByParam(requestParam, "value");
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.DeleteDataInfoById(value);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	/**
	 * Deletes by maps, condition, group, having and ignoreKeys; no ordering flag is read for this
	 * operation.
	 */
	@IHttpRequest(Url = "delete_data_info_by_Condition", Method = "POST")
	public void DeleteDataInfoByCondition(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		String condition = getStringByParam(requestParam, "condition");
		String group = getStringByParam(requestParam, "group");
		String having = getStringByParam(requestParam, "having");
		String[] ignoreKeys = (String[]) getArrayByParam(requestParam, "ignoreKeys",
				TypeUtil.STRING_ARRAY_TYPE);
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.DeleteDataInfoByCondition(maps, condition, group,
					having, ignoreKeys);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "get_count_by_condition", Method = "POST")
	public void GetCountByCondition(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// Unlike the listing handlers, the count reads both keywords and condition, and reads no
		// group or having.
		String keywords = getStringByParam(requestParam, "keywords");
		String condition = getStringByParam(requestParam, "condition");
		String[] ignoreKeys = (String[]) getArrayByParam(requestParam, "ignoreKeys",
				TypeUtil.STRING_ARRAY_TYPE);
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.GetCountByCondition(maps, keywords, condition,
					ignoreKeys);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	/**
	 * Inserts one record built from maps and returns the DAO's integer result as data.
	 */
	@IHttpRequest(Url = "add_new_data_info", Method = "POST")
	public void AddNewDataInfo(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.AddNewDataInfo(maps);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "add_ignore_data_info", Method = "POST")
	public void AddIgnoreDataInfo(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// isIgnore defaults to true, the opposite of the isOrderDesc default, so a request that
		// omits it passes true to AddIgnoreDataInfo.
		boolean isIgnore = getBooleanByParam(requestParam, "isIgnore", true);
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.AddIgnoreDataInfo(maps, isIgnore);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "batch_add_data", Method = "POST")
	public void BatchAddData(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		// list is converted into a list of String-to-ParamBean maps, one map per record.
		List<Map<String, ParamBean>> list = getListByParam(requestParam,
				"list", TypeUtil.STRING_LIST_MAP_PARAMBEAN_TYPE);
		// batchSize defaults to 500 and commitSize to 1000; both go to the DAO unchanged.
		int batchSize = getIntegerByParam(requestParam, "batchSize", 500);
		int commitSize = getIntegerByParam(requestParam, "commitSize", 1000);
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.BatchAddData(list, batchSize, commitSize);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "truncation_data", Method = "POST")
	public void TruncationData(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		// Needs only userId and tableName; the boolean from TruncationData is returned as data
		// while the outer flag stays true.
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			boolean data = dao.TruncationData();
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "update_data_by_id", Method = "POST")
	public void UpdateDataById(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// maps and the single value are forwarded together to UpdateDataById, and the integer it
		// returns becomes data.
		String value = getStringByParam(requestParam, "value");
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.UpdateDataById(maps, value);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}

	@IHttpRequest(Url = "update_data_by_condition", Method = "POST")
	public void UpdateDataByCondition(Channel channel,
			Map<String, Object> requestParam, HttpRequest request) {
		Map<String, ParamBean> maps = getMapByParam(requestParam, "maps",
				TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// key and value are forwarded with maps to UpdateDataByCondition; neither is checked for
		// presence before the call.
		String key = getStringByParam(requestParam, "key");
		String value = getStringByParam(requestParam, "value");
		String userId = getStringByParam(requestParam, "userId");
		String tableName = getStringByParam(requestParam, "tableName");
		if (!StringUtil.isNull(userId) && !StringUtil.isNull(tableName)) {
			IDaoBaseClass dao = GlobalParam.databases.getDatabase(tableName);
			int data = dao.UpdateDataByCondition(maps, key, value);
			Map<String, Object> result = ResponseUtil.CreateResponseMap(true,
					"请求成功");
			result.put("data", data);
			renderJson(channel, result, request);
		} else {
			Map<String, Object> result = ResponseUtil.CreateResponseMap(false,
					"身份验证失败");
			renderJson(channel, result, request);
		}
	}
}
