package com.zaldator.core.share.lib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the platform's DateLib: date arithmetic and formatting in the JVM's time zone.
 */
public class DateLib {

    public static String formatDate(Date date, String format) {
        return date == null ? "" : new SimpleDateFormat(format).format(date);
    }

    /**
     * The "never expires" date, 9999-12-31.
     */
    public static Date getMaxDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(9999, Calendar.DECEMBER, 31);
        return c.getTime();
    }

    public static Date getCurDate() {
        return new Date();
    }

    public static String dateToString(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    public static Date dateAdd(Date date, int amount, DatePart part) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field(part), amount);
        return c.getTime();
    }

    /**
     * Midnight of the same day; null stays null.
     */
    public static Date emptyTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static boolean isEmptyDate(Date date) {
        return date == null || date.getTime() == 0;
    }

    /**
     * The whole number of parts from "from" to "to" (negative when to is earlier).
     */
    public static long dateDiff(Date from, Date to, DatePart part) {
        long ms = to.getTime() - from.getTime();
        switch (part) {
            case Year:
                return dateValue(to, DatePart.Year) - dateValue(from, DatePart.Year);
            case Month:
                return (dateValue(to, DatePart.Year) - dateValue(from, DatePart.Year)) * 12L
                        + dateValue(to, DatePart.Month) - dateValue(from, DatePart.Month);
            case Hour:
                return ms / 3600000L;
            case Minute:
                return ms / 60000L;
            case Second:
                return ms / 1000L;
            default:
                return Math.round((emptyTime(to).getTime() - emptyTime(from).getTime()) / 86400000.0);
        }
    }

    /**
     * One part of a date: the month is 1-based, Day_Month is the day of the month and Day the day
     * of the year.
     */
    public static Integer dateValue(Date date, DatePart part) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int value = c.get(part == DatePart.Day ? Calendar.DAY_OF_YEAR : field(part));
        return part == DatePart.Month ? value + 1 : value;
    }

    private static int field(DatePart part) {
        switch (part) {
            case Year:
                return Calendar.YEAR;
            case Month:
                return Calendar.MONTH;
            case Hour:
                return Calendar.HOUR_OF_DAY;
            case Minute:
                return Calendar.MINUTE;
            case Second:
                return Calendar.SECOND;
            default:
                return Calendar.DAY_OF_MONTH;
        }
    }
}
