package com.zaldator.core.share.sysalert;

import java.io.Serializable;

/**
 * Stand-in for the platform's SysAlert: the base of a system alert, its message and detail; its
 * renderer type picks the renderer that shows it.
 */
public abstract class SysAlert implements Serializable {
    private static final long serialVersionUID = 1L;

    private String message;
    private String detail;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public abstract String getRendererType();
}
