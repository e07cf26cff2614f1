package com.zaldator.core.share.meta.module;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's Module: a module, its main table and all its tables (each mapped to
 * its parent table, "" for the main table).
 */
public class Module implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String mess;
    private final String mainTable;
    private final Map<String, String> table = new LinkedHashMap<>();

    public Module(String name, String mess, String mainTable) {
        this.name = name;
        this.mess = mess;
        this.mainTable = mainTable;
    }

    public String getName() {
        return name;
    }

    public String getMess() {
        return mess;
    }

    public String getMainTable() {
        return mainTable;
    }

    public Map<String, String> getTable() {
        return table;
    }
}
