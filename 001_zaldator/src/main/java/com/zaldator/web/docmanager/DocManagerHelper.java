package com.zaldator.web.docmanager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.restful.base.WsParameter;
import com.zaldator.core.share.restful.base.WsType;
import com.zaldator.web.WebUtil;

import java.io.Serializable;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Tracks the current folder id for the document manager and forwards its commands to the "dms/"
 * web services.
 */
public class DocManagerHelper implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;

  /**
   * @param inputID
   * @return path of file, or "" if the send request is unsuccessful
   */
  public static String getPath(Long inputID) {
    // A null id is sent as the text "null".
    WsParameter ws = WsLib.createWsParam("dms/getPath", WsType.get);
    ws.addQueryParam("id", String.valueOf(inputID));
    HttpResponse response = WsLib.callWs(ws);
    if (!WsLib.isResponseOK(response)) {
      WebUtil.showMessageInfo(response, "", "");
      // An empty string is returned on failure; on success a response without "path" gives null.
      return "";
    } else {
      Map<String, String> responseMap = WsLib.resolveResponseAsMap(response);
      return responseMap.get("path");
    }
  }

  /**
   * Id 0 is the default start folder; it renders as hash "f0".
   */
  public DocManagerHelper() {
    setId(0L);
  }

  public DocManagerHelper(Long id) {
    setId(id);
  }

  /**
   * Resolves a path to its id; on failure the id stays 0 and only a message is shown.
   */
  public DocManagerHelper(String path) {
    setId(0L);
    WsParameter ws = WsLib.createWsParam("dms/getPath", WsType.get);
    ws.addQueryParam("path", path);
    HttpResponse response = WsLib.callWs(ws);
    if (!WsLib.isResponseOK(response)) {
      WebUtil.showMessageInfo(response, "", "");
      return;
    } else {
      Map<String, String> responseMap = WsLib.resolveResponseAsMap(response);
      setId(ConvertLib.toLong(responseMap.get("id")));
    }
  }

  public synchronized Long getId() {
    return id;
  }

  public synchronized void setId(Long id) {
    this.id = id;
  }

  public String getPath() {
    return getPath(id);
  }

  /**
   * work flow:
   * 
   * <pre>
   * 1. assign wsLink with command and wsType with WsType: put, get or delete depends on the type of request that the 'command' belongs to.
   * 2. call the webservice
   * 3. if successful
   *    3.1 receive webservice response
   *    3.2 convert it into map
   *    3.3 receive result in json format, and convert it to JSONObject
   *    3.4 if it's "open" action, set id to the id of the opened folder's hash
   * 4. else, return {"error" : "errUnknownCmd"}
   * </pre>
   * 
   * @param command (commands)
   * @param param
   * @return the result webservice returns, in JSONObject format
   */
  public synchronized JSONObject doAction(String command, Map<String, String> param) {
    String wsLink = "dms/" + command;
    WsType wsType = null;
    // The HTTP method is chosen by command name; any name not listed gets the errUnknownCmd error
    // without a request.
    if (command.equals("mkdir") || command.equals("mkfile") || command.equals("rename")
        || command.equals("paste") || command.equals("duplicate")) {
      wsType = WsType.put;
    } else if (command.equals("rm")) {
      wsType = WsType.delete;
    } else if (command.equals("open") || command.equals("ls") || command.equals("parents")
        || command.equals("tree") || command.equals("search") || command.equals("size")
        || command.equals("download") || command.equals("uniqueFolderName")) {
      wsType = WsType.get;
    }

    JSONObject result = null;
    if (wsType != null) {
      WsParameter wsParam = WsLib.createWsParam(wsLink, wsType);
      // All parameters, including cmd itself, travel as one JSON string in the "params" query
      // parameter.
      wsParam.addQueryParam("params", hashMapToJSONString(param));

      HttpResponse response = WsLib.callWs(wsParam);
      if (!WsLib.isResponseOK(response)) {
        result = new JSONObject();
        result.put("error", "errUnknownCmd");
      } else {
        Map<String, String> responseMap = WsLib.resolveResponseAsMap(response);
        result = JSON.parseObject(responseMap.get("result"));
      }
    } else {
      result = new JSONObject();
      result.put("error", "errUnknownCmd");
    }

    // After "open" the current folder is remembered, so a later render starts from it. A hash such
    // as "f12" becomes id 12. This check throws if result is null, which happens when the response
    // has no "result".
    if (command.equals("open") && result.get("cwd") instanceof JSONObject) {
      String hash = ((JSONObject) result.get("cwd")).getString("hash");
      // Removes every "f", not just the prefix; "f1f2" would become 12. An all-"f" hash leaves ""
      // and still matches.
      if (hash.replace("f", "").matches("[0-9]*")) {
        setId(ConvertLib.toLong(hash.replace("f", "")));
      }
    }
    return result;
  }

  /**
   * convert a map into a String containing pairs of <key,value> in json format
   */
  public static String hashMapToJSONString(Map<String, String> map) {
    // A null map gives "{}"; null values are dropped by fastjson when serialized.
    JSONObject json = new JSONObject();
    if (map == null) {
      return json.toJSONString();
    }

    for (Map.Entry<String, String> node : map.entrySet()) {
      String key = node.getKey();
      String value = node.getValue();
      json.put(key, value);
    }

    return json.toJSONString();
  }
}
