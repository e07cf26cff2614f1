package com.zaldator.web.rfws;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

import stubs.Backend;

/**
 * Stand-in for the platform's RestfulWs: one call of a backend web service, sent in-process to the
 * backend stand-in.
 */
public class RestfulWs {
    private final String path;
    private final WsType type;
    private final List<String> pathParams = new ArrayList<>();
    private final Map<String, String> queryParams = new LinkedHashMap<>();

    RestfulWs(String path, WsType type) {
        this.path = path;
        this.type = type;
    }

    public RestfulWs addQueryParam(String name, String value) {
        queryParams.put(name, value);
        return this;
    }

    public RestfulWs addPathParam(String value) {
        pathParams.add(value);
        return this;
    }

    public HttpResponse sendRequest() {
        return Backend.call(type.name(), path, pathParams, queryParams);
    }
}
