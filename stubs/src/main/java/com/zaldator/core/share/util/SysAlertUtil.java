package com.zaldator.core.share.util;

import com.zaldator.core.share.sysalert.SysAlert;

import java.util.Collection;

import stubs.Alerts;

/**
 * Stand-in for the platform's SysAlertUtil: sends a system alert to users.
 */
public class SysAlertUtil {

    public static void sendAlert(SysAlert alert, Collection<Long> userIds) {
        Alerts.send(alert, userIds);
    }
}
