package com.zaldator.web.config;

import java.io.Serializable;

/**
 * Stand-in for the platform's DialogObject: what a dialog returns when it closes.
 */
public class DialogObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum DialogStatus {
        OK, CANCEL, YES, NO
    }

    private final DialogStatus status;
    private final Object result;

    public DialogObject(DialogStatus status, Object result) {
        this.status = status;
        this.result = result;
    }

    public DialogStatus getStatus() {
        return status;
    }

    public Object getResult() {
        return result;
    }
}
