package com.zaldator.core.share.lib;

/**
 * Stand-in for the platform's DatePart: the unit of a DateLib calculation. Day_Month is the day
 * of the month; Day counts days.
 */
public enum DatePart {
    Year, Month, Day, Day_Month, Hour, Minute, Second
}
