package com.zaldator.core.share.meta.mess;

/**
 * Stand-in for the platform's MessLib: the system language.
 */
public class MessLib {
    public static final String sys_en = "en";
}
