package com.ys.soul.model;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were given; a later put of the same name replaces the
 * value.
 */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String name, String value) {
        urlParamsMap.put(name, value);
    }

    public void put(HttpParams params) {
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
        }
    }
}
