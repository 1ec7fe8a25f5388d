/*
 * Builds a result map holding a successful flag and a message, plus an optional data map; the
 * two-argument form passes null data to the three-argument form.
 */
package com.brameto.server.wcsclient.services.utils;

import java.util.HashMap;
import java.util.Map;

public class ResponseUtil {

    public static Map<String, Object> CreateResponseMap(boolean successful, String message) {
        return CreateResponseMap(successful, message, null);
    }

    public static Map<String, Object> CreateResponseMap(boolean successful, String message, Map<String, Object> data) {
        Map<String, Object> responseParam = new HashMap<>();
        responseParam.put("successful", successful);
        responseParam.put("message", message);
        // A null data map leaves the data key absent, so callers see no data entry at all.
        if(data != null) {
            responseParam.put("data", data);
        }
        return responseParam;
    }
}
