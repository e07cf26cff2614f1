package com.zaldator.core.share.meta.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's Format: the columns and sorts of a search.
 */
public class Format implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<FormatCol> cols = new ArrayList<>();
    private List<FormatSort> sorts = new ArrayList<>();

    public List<FormatCol> getCols() {
        return cols;
    }

    public void setCols(List<FormatCol> cols) {
        this.cols = cols;
    }

    public void setSorts(List<FormatSort> sorts) {
        this.sorts = sorts;
    }
}
