/*
 * Serializable holder of one schedule filter: an id, code and description, shared and system
 * flags, the display columns and sort order, and the condition group. CalendarUtil builds it from
 * the filter editor's JSON and sends each part to the sch/saveFilterPref service.
 */
package com.zaldator.core.share.dto;

import com.zaldator.core.share.meta.search.FormatCol;
import com.zaldator.core.share.meta.search.FormatSort;

import java.io.Serializable;
import java.util.List;

/**
 * A filter of the schedule centre: its conditions, and the columns and sorts it shows.
 */
public class SchFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Sent as fId when saving; 0 when the editor's JSON carries no id.
     */
    private long id;
    private String code;
    private String desc;
    private boolean shared;
    private boolean sys;
    /**
     * May stay null; the saving code then sends an empty string instead of a JSON list, and does
     * the same for sort.
     */
    private List<FormatCol> cols;
    private List<FormatSort> sort;
    /**
     * Null when the editor's result has no conds, and then an empty condition is saved.
     */
    private FilterGroupDto filterGroupDto;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isSys() {
        return sys;
    }

    public void setSys(boolean sys) {
        this.sys = sys;
    }

    public List<FormatCol> getCols() {
        return cols;
    }

    public void setCols(List<FormatCol> cols) {
        this.cols = cols;
    }

    public List<FormatSort> getSort() {
        return sort;
    }

    public void setSort(List<FormatSort> sort) {
        this.sort = sort;
    }

    public FilterGroupDto getFilterGroupDto() {
        return filterGroupDto;
    }

    public void setFilterGroupDto(FilterGroupDto filterGroupDto) {
        this.filterGroupDto = filterGroupDto;
    }
}
