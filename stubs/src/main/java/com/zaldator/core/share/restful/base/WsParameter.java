package com.zaldator.core.share.restful.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's WsParameter: the path, method and parameters of a web-service call
 * that WsLib sends.
 */
public class WsParameter {
    private final String path;
    private final WsType type;
    private final List<String> pathParams = new ArrayList<>();
    private final Map<String, String> queryParams = new LinkedHashMap<>();

    public WsParameter(String path, WsType type) {
        this.path = path;
        this.type = type;
    }

    public WsParameter addQueryParam(String name, String value) {
        queryParams.put(name, value);
        return this;
    }

    public WsParameter addPathParam(String value) {
        pathParams.add(value);
        return this;
    }

    public String getPath() {
        return path;
    }

    public WsType getType() {
        return type;
    }

    public List<String> getPathParams() {
        return pathParams;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }
}
