/*
 * Holds reusable Gson types for reading JSON into a String array, String lists, and maps or lists
 * of maps whose values are Object or ParamBean.
 */
package com.brameto.server.wcsclient.services.utils;

import com.google.gson.reflect.TypeToken;
import com.brameto.common.common.database.bean.ParamBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 常用Type
 */
public class TypeUtil {
    /**
     * Each anonymous TypeToken subclass records its full generic type at runtime, so the type
     * arguments are still known to Gson despite erasure.
     */
    public final static Type STRING_ARRAY_TYPE = new TypeToken<String[]>(){}.getType();

    public final static Type STRING_LIST_TYPE = new TypeToken<List<String>>() {}.getType();

    public final static Type STRING_MAP_OBJECT_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    public final static Type STRING_MAP_PARAMBEAN_TYPE = new TypeToken<Map<String, ParamBean>>() {}.getType();

    public final static Type STRING_LIST_MAP_OBJECT_TYPE = new TypeToken<List<Map<String, Object>>>() {}.getType();

    public final static Type STRING_LIST_MAP_PARAMBEAN_TYPE = new TypeToken<List<Map<String, ParamBean>>>() {}.getType();

}
