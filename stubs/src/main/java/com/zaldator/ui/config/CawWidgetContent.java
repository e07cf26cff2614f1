package com.zaldator.ui.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's CawWidgetContent: one widget on a desk and the data kept for it.
 */
public class CawWidgetContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public CawWidgetContent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
