/*
 * Exposes generic table operations as JSON endpoints: reading all rows, paging, counting,
 * inserting one or many rows, updating or deleting by id or condition, and truncating. Every
 * handler follows the same path. It pulls typed parameters out of the request data map with the
 * BaseJsonService getters and rejects the request when userId or tableName is missing. It then
 * resolves a DAO by tableName from GlobalParam.databases, calls the DAO method of the same name,
 * and renders a success map whose "data" entry holds the DAO's result.
 */
package com.brameto.server.wcsclient.services.sys.json;

import com.brameto.common.common.database.bean.DbPageData;
import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.database.dao.IDaoBaseClass;
import com.brameto.common.common.jsonserver.jsonservice.BaseJsonService;
import com.brameto.common.common.jsonserver.jsonservice.IJsonRequest;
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

/**
 * Each public handler carries an IJsonRequest Url naming its endpoint and relies on the inherited
 * parameter getters and renderJson to read the request and write the reply on the given channel.
 */
public class TableJsonService extends BaseJsonService {
	public final static String NAME = "table";
	
	private final static Logger logger = Logger.getLogger(TableJsonService.class);
	
	/**
	 * 按条件获取全部数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "get_all_data")
	public void GetAllData(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		// The conversion to the parameterised Map<String, ParamBean> cannot be checked at run
		// time, so the unchecked warning is suppressed here and in the other handlers that read
		// maps.
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps", TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// condition, group and having are forwarded unchanged to the DAO in that order, after maps
		// and before ignoreKeys and isOrderDesc.
		String condition=getStringByParam(data, "condition");
		String group=getStringByParam(data, "group"); 
		String having=getStringByParam(data, "having"); 
		String[] ignoreKeys=(String[]) getArrayByParam(data, "ignoreKeys",TypeUtil.STRING_ARRAY_TYPE);
		// When the request omits isOrderDesc, false is passed to the DAO.
		boolean isOrderDesc=getBooleanByParam(data, "isOrderDesc", false);		
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		// Only userId and tableName gate the request; when StringUtil.isNull reports either, a
		// response with success false is rendered and the method returns before any DAO lookup, so
		// no database call happens.
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		// The DAO is chosen per request from tableName, so this one handler serves whichever table
		// the global database registry returns for that name.
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		Result rs= dao.GetAllData(maps, condition, group, having, ignoreKeys, isOrderDesc);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		// Result.getRows returns one SortedMap per row keyed by column name, and that array is
		// what the client receives as data.
		responseMap.put("data", rs.getRows());
		this.renderJson(e, responseMap, httpRequest);
	}
	
	/**
	 * 通过分页方式获取数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "get_data_by_page")
	public void GetDataByPage(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		// Defaults apply per missing key: a request carrying only userId and tableName reaches the
		// DAO with pageSize 25, currentPage 1 and count 0.
		int pageSize = getIntegerByParam(data, "pageSize", 25);
		int currentPage = getIntegerByParam(data, "currentPage", 1);
		int count = getIntegerByParam(data, "count", 0);
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps", TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// Unlike GetAllData, paging takes keywords and reads no condition parameter.
		String keywords=getStringByParam(data, "keywords"); 
		String group=getStringByParam(data, "group"); 
		String having=getStringByParam(data, "having"); 
		String[] ignoreKeys=(String[]) getArrayByParam(data, "ignoreKeys",TypeUtil.STRING_ARRAY_TYPE);
		boolean isOrderDesc=getBooleanByParam(data, "isOrderDesc", false);
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		// The DAO expects ignoreKeys before group and having here, the reverse of GetAllData's
		// order, so keep this argument order when editing.
		DbPageData pd= dao.GetDataByPage(pageSize, currentPage, count, maps, keywords, ignoreKeys, group, having, isOrderDesc);		
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		// The DbPageData object itself is placed under data and is serialised by renderJson.
		responseMap.put("data", pd);
		this.renderJson(e, responseMap, httpRequest);
	}
	
	/**
	 * 通过ID删除一条数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "delete_data_info_by_id")
	public void DeleteDataInfoById(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		// value is forwarded as the id to delete; only userId and tableName are checked, so a
		// missing value still reaches the DAO.
		String value=getStringByParam(data, "value");
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		// The int from the DAO is echoed as data while the response flag stays true, so a result
		// of 0 still arrives as a successful request.
		int result=dao.DeleteDataInfoById(value);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}
	
	
	/**
	 * 通过条件删除一行数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "delete_data_info_by_Condition")
	public void DeleteDataInfoByCondition(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps", TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		String condition=getStringByParam(data, "condition");
		String group=getStringByParam(data, "group"); 
		String having=getStringByParam(data, "having"); 
		// Deleting by condition reads the same filter inputs as GetAllData except isOrderDesc,
		// which is not read here.
		String[] ignoreKeys=(String[]) getArrayByParam(data, "ignoreKeys",TypeUtil.STRING_ARRAY_TYPE);
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		int result=dao.DeleteDataInfoByCondition(maps, condition, group, having, ignoreKeys);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}

	/**
	 * 通过条件获取数据条数
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "get_count_by_condition")
	public void GetCountByCondition(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps", TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		String keywords=getStringByParam(data, "keywords"); 
		String condition=getStringByParam(data, "condition");
		String[] ignoreKeys=(String[]) getArrayByParam(data, "ignoreKeys",TypeUtil.STRING_ARRAY_TYPE);
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		// The DAO receives maps, keywords, condition and ignoreKeys in that order, and its int
		// count is returned as data.
		int result=dao.GetCountByCondition(maps, keywords, condition, ignoreKeys);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}
	
	/**
	 * 往数据库插入一条新数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "add_new_data_info")
	public void AddNewDataInfo(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		// maps is passed whole to AddNewDataInfo; its int result is returned as data.
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps",TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		int result=dao.AddNewDataInfo(maps);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}
	
	/**
	 * 根据isIgnore标志往数据库插入一条新数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "add_ignore_data_info")
	public void AddIgnoreDataInfo(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps",TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// isIgnore defaults to true when absent, unlike isOrderDesc elsewhere, which defaults to
		// false.
		boolean isIgnore=getBooleanByParam(data, "isIgnore", true);
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		int result=dao.AddIgnoreDataInfo(maps, isIgnore);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}

	/**
	 * 批量插入数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "batch_add_data")
	public void BatchAddData(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		@SuppressWarnings("unchecked")
		List<Map<String, ParamBean>> list = getListByParam(data, "list",TypeUtil.STRING_LIST_MAP_PARAMBEAN_TYPE);
		// Missing sizes fall back to batchSize 500 and commitSize 1000, and both are passed to the
		// DAO unchanged; for example, sending only batchSize 200 yields the pair 200 and 1000.
		int batchSize=getIntegerByParam(data, "batchSize", 500);
		int commitSize=getIntegerByParam(data, "commitSize", 1000);
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		int result=dao.BatchAddData(list, batchSize, commitSize);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}
	
	/**
	 * 清空表数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "truncation_data")
	public void TruncationData(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		// Truncation reads no other parameter, so the userId and tableName check is the only
		// condition before TruncationData runs on the resolved table.
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		// The DAO returns a boolean here rather than a count; the response flag is true even when
		// that boolean is false, so callers must read data to see the outcome.
		boolean result=dao.TruncationData();
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);	
	}
	
	/**
	 * 根据ID更新一条数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "update_data_by_id")
	public void UpdateDataById(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps",TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// value is passed after maps to UpdateDataById; neither is checked here, only userId and
		// tableName.
		String value=getStringByParam(data, "value"); 
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		int result=dao.UpdateDataById(maps, value);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}
	
	/**
	 * 根据key/value条件更新数据
	 * @param e
	 * @param data
	 * @param httpRequest
	 */
	@IJsonRequest(Url = "update_data_by_condition")
	public void UpdateDataByCondition(Channel e,@SuppressWarnings("unused") Map<String, Object> data,HttpRequest httpRequest){
		@SuppressWarnings("unchecked")
		Map<String, ParamBean> maps = getMapByParam(data, "maps",TypeUtil.STRING_MAP_PARAMBEAN_TYPE);
		// key and value are read as plain strings and passed with maps to UpdateDataByCondition in
		// the order maps, key, value.
		String key=getStringByParam(data, "key"); 
		String value=getStringByParam(data, "value");
		String userId=getStringByParam(data, "userId");
		String tableName=getStringByParam(data, "tableName");
		if(StringUtil.isNull(userId)||StringUtil.isNull(tableName)){
			Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(false, "身份验证失败");
			this.renderJson(e, responseMap, httpRequest);
			return;
		}
		IDaoBaseClass dao=GlobalParam.databases.getDatabase(tableName);
		// As in the other write handlers, the DAO's int result becomes data and the response flag
		// is set to true whatever that number is.
		int result=dao.UpdateDataByCondition(maps, key, value);
		Map<String, Object> responseMap = ResponseUtil.CreateResponseMap(true, "请求成功");
		responseMap.put("data", result);
		this.renderJson(e, responseMap, httpRequest);
	}	
}
