package com.zaldator.core.share.meta.search;

import java.io.Serializable;

/**
 * Stand-in for the platform's FormatSort: a sort column of a search.
 */
public class FormatSort implements Serializable {
    private static final long serialVersionUID = 1L;

    private String colName;
    private boolean desc;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }
}
