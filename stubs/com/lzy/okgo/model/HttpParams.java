// Stands in for OkGo's HttpParams (com.lzy.okgo, not on Maven Central): the parameters of one
// request, kept in the order they were put.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }
}
