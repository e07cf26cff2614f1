package com.zaldator.web.config;

import java.io.Serializable;

/**
 * Stand-in for the platform's FilterField: one field, or a group of fields, offered by the filter
 * editor.
 */
public class FilterField implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String parentKey;
    private final String mess;
    private final String pattern;

    private FilterField(String key, String parentKey, String mess, String pattern) {
        this.key = key;
        this.parentKey = parentKey;
        this.mess = mess;
        this.pattern = pattern;
    }

    public static FilterField createGroup(String key, String parentKey, String mess) {
        return new FilterField(key, parentKey, mess, null);
    }

    public static FilterField createField(String key, String parentKey, String mess, String pattern) {
        return new FilterField(key, parentKey, mess, pattern);
    }

    public String getKey() {
        return key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getMess() {
        return mess;
    }

    public String getPattern() {
        return pattern;
    }
}
