package com.zaldator.core.share.lib;

import java.util.regex.Pattern;

/**
 * Stand-in for the platform's StringLib: null-safe string helpers.
 */
public class StringLib {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Plain text as HTML: markup characters escaped and line breaks as br tags.
     */
    public static String applyHTML(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r\n", "\n").replace("\n", "<br/>");
    }

    public static String genUnionString(String separator, Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static boolean isValidEmailAddress(String address) {
        return address != null && EMAIL.matcher(address).matches();
    }
}
