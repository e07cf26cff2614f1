package com.zaldator.core.share.meta.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's StParameter: what a search is asked: the look-up, its conditions,
 * extra fields, format and the rows wanted.
 */
public class StParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String stSearch;
    private final List<FormatCond> appendConds = new ArrayList<>();
    private final List<String> extraFields = new ArrayList<>();
    private Format format;
    private int startRow = 1;
    private int endRow = Integer.MAX_VALUE;
    private boolean needCount = true;
    private boolean checkExpired = true;
    private boolean checkLocked = true;
    private boolean checkAccess = true;
    private boolean moduleSearch;
    private long beId;
    private String srcModule;

    public String getStSearch() {
        return stSearch;
    }

    public void setStSearch(String stSearch) {
        this.stSearch = stSearch;
    }

    public List<FormatCond> getAppendConds() {
        return appendConds;
    }

    public void addExtraField(String field) {
        extraFields.add(field);
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public void setNeedCount(boolean needCount) {
        this.needCount = needCount;
    }

    public void setCheckExpired(boolean checkExpired) {
        this.checkExpired = checkExpired;
    }

    public void setCheckLocked(boolean checkLocked) {
        this.checkLocked = checkLocked;
    }

    public void setCheckAccess(boolean checkAccess) {
        this.checkAccess = checkAccess;
    }

    public void setModuleSearch(boolean moduleSearch) {
        this.moduleSearch = moduleSearch;
    }

    public long getBeId() {
        return beId;
    }

    public void setBeId(long beId) {
        this.beId = beId;
    }

    public void setSrcModule(String srcModule) {
        this.srcModule = srcModule;
    }
}
