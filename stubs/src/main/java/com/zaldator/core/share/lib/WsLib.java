package com.zaldator.core.share.lib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.restful.base.WsParameter;
import com.zaldator.core.share.restful.base.WsType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import stubs.Backend;

/**
 * Stand-in for the platform's WsLib: sends web-service calls in-process to the backend stand-in
 * and reads their responses.
 */
public class WsLib {

    public static WsParameter createWsParam(String path, WsType type) {
        return new WsParameter(path, type);
    }

    public static HttpResponse callWs(WsParameter param) {
        return Backend.call(param.getType().name(), param.getPath(), param.getPathParams(), param.getQueryParams());
    }

    public static boolean isResponseOK(HttpResponse response) {
        return response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    /** The body as text; "" when there is none. */
    public static String resolveResponse(HttpResponse response) {
        try {
            return response == null || response.getEntity() == null ? ""
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object body as a map of texts. */
    public static Map<String, String> resolveResponseAsMap(HttpResponse response) {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject json = JSON.parseObject(resolveResponse(response));
        if (json != null) {
            for (Map.Entry<String, Object> e : json.entrySet()) {
                map.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        return map;
    }

    /** The errors of a failed call; null for a call that succeeded. */
    public static List<CheckMsg> getError(HttpResponse response) {
        if (isResponseOK(response) || response == null) {
            return null;
        }
        return JSON.parseArray(resolveResponse(response), CheckMsg.class);
    }
}
