package com.zaldator.web.sysalert;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the platform's SysAlertItem: one alert in a user's alert list, carrying the alert
 * object that was sent.
 */
public class SysAlertItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final Object alertObj;
    private final Date date;

    public SysAlertItem(long id, Object alertObj, Date date) {
        this.id = id;
        this.alertObj = alertObj;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public Object getAlertObj() {
        return alertObj;
    }

    public Date getDate() {
        return date;
    }
}
