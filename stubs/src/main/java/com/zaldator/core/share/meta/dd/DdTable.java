package com.zaldator.core.share.meta.dd;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's DdTable: a table of the data dictionary, its columns in order.
 */
public class DdTable implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String mess;
    private final boolean sys;
    private final boolean virtual;
    private final Map<String, DdColumn> column = new LinkedHashMap<>();

    public DdTable(String name, String mess, boolean sys, boolean virtual) {
        this.name = name;
        this.mess = mess;
        this.sys = sys;
        this.virtual = virtual;
    }

    public String getName() {
        return name;
    }

    public String getMess() {
        return mess;
    }

    public boolean isSys() {
        return sys;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public Map<String, DdColumn> getColumn() {
        return column;
    }
}
