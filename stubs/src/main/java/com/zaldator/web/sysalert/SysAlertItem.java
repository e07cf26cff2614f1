package com.zaldator.web.sysalert;

import java.io.Serializable;

/**
 * Stand-in for the platform's SysAlertItem: one alert in a user's alert list, carrying the alert
 * object that was sent.
 */
public class SysAlertItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object alertObj;

    public SysAlertItem(Object alertObj) {
        this.alertObj = alertObj;
    }

    public Object getAlertObj() {
        return alertObj;
    }
}
