package com.zaldator.core.share.meta.search;

import com.zaldator.core.share.data.SqlTable;

import java.io.Serializable;

/**
 * Stand-in for the platform's SearchResult: the rows a search found and how many matched.
 */
public class SearchResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SqlTable resultTable;
    private final int totalRows;

    public SearchResult(SqlTable resultTable, int totalRows) {
        this.resultTable = resultTable;
        this.totalRows = totalRows;
    }

    public SqlTable getResultTable() {
        return resultTable;
    }

    public int getTotalRows() {
        return totalRows;
    }
}
