package com.zaldator.web.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's CawDialog: a dialog to open (its view, name, request params and
 * params) and, once closed, its close status and return.
 */
public class CawDialog implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum DialogTarget {
        frame, top
    }

    private final String url;
    private final String dialogName;
    private final Map<String, Object> requestParams = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private DialogTarget target = DialogTarget.top;
    private DialogObject.DialogStatus closeStatus;
    private DialogObject returnObject;
    private DialogCallback callback;

    private CawDialog(String url, String dialogName) {
        this.url = url;
        this.dialogName = dialogName;
    }

    public static CawDialog createDialog(String url) {
        return new CawDialog(url, "");
    }

    public static CawDialog createDialog(String url, String dialogName) {
        return new CawDialog(url, dialogName);
    }

    public String getUrl() {
        return url;
    }

    public String getDialogName() {
        return dialogName;
    }

    public void addRequestParam(String name, Object value) {
        requestParams.put(name, value);
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public DialogTarget getTarget() {
        return target;
    }

    public void setTarget(DialogTarget target) {
        this.target = target;
    }

    public DialogObject.DialogStatus getCloseStatus() {
        return closeStatus;
    }

    public DialogObject getReturn() {
        return returnObject;
    }

    public void close(DialogObject returnObject) {
        this.closeStatus = returnObject.getStatus();
        this.returnObject = returnObject;
    }

    public DialogCallback getCallback() {
        return callback;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
