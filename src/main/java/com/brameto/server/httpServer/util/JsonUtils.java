package com.brameto.server.httpServer.util;

import com.alibaba.fastjson2.JSON;

/**
 * JSON 工具类，用于压缩 JSON 字符串
 */
public class JsonUtils {
    /**
     * 解析并压缩 JSON 字符串
     * 
     * @param json 原始 JSON 字符串
     * @return 压缩后的 JSON 字符串，如果为空或解析失败则返回原字符串
     */
	public static String compactJson(String json) {
        // Null or blank input is returned as given, untrimmed.
        if (json == null || json.trim().isEmpty()) {
            return json;
        }
        try {
        	// The result is re-serialised without whitespace. For example, "{ \"a\": 1 }" becomes
        	// {"a":1}.
        	Object obj = JSON.parse(json.trim());
        	return JSON.toJSONString(obj);
        } catch (Exception e) {
            // 如果解析失败，返回原字符串
            return json;
        }
    }
}
