package com.zaldator.core.share.dto;

import com.zaldator.core.share.meta.search.FormatCond;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's FilterGroupDto: what the filter editor returns, the conditions that
 * all must hold.
 */
public class FilterGroupDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<FormatCond> conds = new ArrayList<>();

    public List<FormatCond> getConds() {
        return conds;
    }

    public void setConds(List<FormatCond> conds) {
        this.conds = conds;
    }
}
