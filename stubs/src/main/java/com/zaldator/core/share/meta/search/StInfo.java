package com.zaldator.core.share.meta.search;

import java.io.Serializable;

/**
 * Stand-in for the platform's StInfo: a search source and the table it reads.
 */
public class StInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String table;

    public StInfo(String name, String table) {
        this.name = name;
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }
}
