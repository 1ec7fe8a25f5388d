package com.brameto.common.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Helpers that read typed values from a map parsed from JSON by Gson; a missing key gives null or
 * the given default.
 */
public class BaseService {
	/**
	 * Gson对象，用于处理Json
	 */
	public Gson gson = new GsonBuilder().serializeNulls().create();

	/**
	 * 将content中的指定参数转换成指定的map对象，类Gson的方式：<br>
	 * Type key2str_type = new TypeToken<Map<String,String>>() {}.getType();<br>
	 * Map<String, String> key2str = getMapByParam(content,paramName,
	 * key2str_type);
	 * 
	 * @param content
	 *            内容MAP
	 * @param paramName
	 *            要获取的参数的名字
	 * @param type
	 *            反序列化用的参数类型
	 * @return 返回指定的map对象
	 */
	protected <T> Map<String, T> getMapByParam(Map<String, Object> content,
			String paramName, Type type) {
		// A String value is parsed as JSON text; a Map is serialized again and parsed so it comes
		// back as the requested type.
		Object obj = content.get(paramName);
		if (obj == null)
			return null;
		if (obj instanceof String) {
			return gson.fromJson(obj.toString(), type);
		} else if (obj instanceof Map) {
			return gson.fromJson(gson.toJson(obj), type);
		} else {
			// Any other value type is rejected rather than returned as null.
			throw new ClassCastException();
		}
	}

	/**
	 * 从content中取得指定名称的字符串；如果值是Double类型且为整数，会转化成整数字符串
	 * 
	 * @param content
	 *            内容MAP
	 * @param paramName
	 *            要获取的参数的名字
	 * @return 参数的值，或为null
	 */
	protected String getStringByParam(Map<String, Object> content,
			String paramName) {
		Object obj = content.get(paramName);
		if (obj == null)
			return null;
		if (obj instanceof String) {
			return obj.toString();
		} else if (obj instanceof Double) {// Json中的数字会被解析成Double
			int i = ((Double) obj).intValue();
			// Values beyond the int range fail this test and fall through to Double.toString.
			if (i == ((Double) obj).doubleValue())
				return ((Double) obj).intValue() + "";
			else
				return obj.toString();
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * 将content中的指定参数转换成指定的List对象
	 * 
	 * @param content
	 *            内容MAP
	 * @param paramName
	 *            要获取的参数的名字
	 * @param type
	 *            反序列化用的参数类型,
	 *            Type arraySTRType = new
	 *            TypeToken<ArrayList<String>>() {}.getType();
	 * @return 返回指定的List对象
	 */
	protected <T> List<T> getListByParam(Map<String, Object> content,
			String paramName, Type type) {
		Object obj = content.get(paramName);
		if (obj == null)
			return null;
		// The list may arrive as JSON text or as an already parsed List; both go through Gson to
		// reach the element type.
		if (obj instanceof String) {
			return gson.fromJson(obj.toString(), type);
		} else if (obj instanceof List) {
			return gson.fromJson(gson.toJson(obj), type);
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * 从content中取得指定名称的int数值；如果值是double型返回整数值
	 * 
	 * @param content
	 *            内容MAP
	 * @param paramName
	 *            要获取的参数的名字
	 * @param defaultValue
	 *            缺省值
	 * @return 参数的值，不存在时返回缺省值
	 */
	protected int getIntegerByParam(Map<String, Object> content,
			String paramName, int defaultValue) {
		Object obj = content.get(paramName);
		if (obj == null)
			return defaultValue;
		if (obj instanceof Integer) {
			// A Double is truncated toward zero, so 3.9 gives 3 and -3.9 gives -3.
			return (Integer) obj;
		} else if (obj instanceof String) {
			// A non-numeric string throws NumberFormatException instead of returning the default.
			return Integer.parseInt(obj.toString());
		} else if (obj instanceof Double) {
			return ((Double) obj).intValue();
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * 从content中取得指定名称的boolean数值；如果值是字符串则进行解析
	 * 
	 * @param content
	 *            内容MAP
	 * @param paramName
	 *            要获取的参数的名字
	 * @param defaultValue
	 *            缺省值
	 * @return 参数的值，不存在时返回缺省值
	 */
	protected boolean getBooleanByParam(Map<String, Object> content,
			String paramName, boolean defaultValue) {
		Object obj = content.get(paramName);
		if (obj == null)
			return defaultValue;
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		} else if (obj instanceof String) {
			// Any string other than "true" in any case gives false, not the default.
			return Boolean.parseBoolean(obj.toString());
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * 将content中的指定参数转换成指定的数组对象，类Gson的方式：<br>
	 * Type arrayKType = new TypeToken<K[]>() {}.getType();<br>
	 * K[] array = getArrayByParam(content,paramName, arrayKType);
	 * 
	 * @param content
	 *            内容MAP
	 * @param paramName
	 *            要获取的参数的名字
	 * @param type
	 *            反序列化用的参数类型
	 * @return 返回指定的array对象
	 */
	protected <T> T[] getArrayByParam(Map<String, Object> content,
			String paramName, Type type) {
		Object obj = content.get(paramName);
		if (obj == null)
			return null;
		if (obj instanceof String) {
			return gson.fromJson(obj.toString(), type);
		} else if (obj instanceof List) {
			return gson.fromJson(gson.toJson(obj), type);
		} else if (obj.getClass().isArray()) {
			return gson.fromJson(gson.toJson(obj), type);
		} else {
			throw new ClassCastException();
		}
	}
}
