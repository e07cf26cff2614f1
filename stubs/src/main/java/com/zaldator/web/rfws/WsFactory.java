package com.zaldator.web.rfws;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.WsLib;

import org.apache.http.HttpResponse;

/**
 * Stand-in for the platform's WsFactory: creates web-service calls and reads their responses.
 */
public class WsFactory {

    public static RestfulWs createWS(String path, WsType type) {
        return new RestfulWs(path, type);
    }

    public static boolean isResponseOK(HttpResponse response) {
        return WsLib.isResponseOK(response);
    }

    /**
     * The SqlTable in a response's body; a failed call gives an empty table.
     */
    public static SqlTable resolveResponseAsSqlTable(HttpResponse response) {
        SqlTable table = isResponseOK(response) ? SqlTable.parse(WsLib.resolveResponse(response)) : null;
        return table == null ? new SqlTable() : table;
    }
}
