package com.zaldator.bean.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's ModuleAction: one record action and the data handed between its
 * steps, keyed by an ActionParam or a name.
 */
public class ModuleAction {

    public enum ActionParam {
        status, entity
    }

    public enum ActionType {
        create, read, refresh, save, saveAsDraft, delete
    }

    private final ActionType type;
    private final Map<Object, Object> data = new HashMap<>();

    public ModuleAction(ActionType type) {
        this.type = type;
    }

    public ActionType getType() {
        return type;
    }

    public Object getData(Object key) {
        return data.get(key);
    }

    public void setData(Object key, Object value) {
        data.put(key, value);
    }

    public Object getDataOrDefault(Object key, Object defaultValue) {
        return data.containsKey(key) ? data.get(key) : defaultValue;
    }
}
