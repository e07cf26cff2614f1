package com.zaldator.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's FieldLocator: marks one field of a record in a version compare.
 */
public class FieldLocator {
    private final String locator;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public FieldLocator(String locator) {
        this.locator = locator;
    }

    public String getLocator() {
        return locator;
    }

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    @Override
    public String toString() {
        return locator + " " + data;
    }
}
