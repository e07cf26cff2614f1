package com.zaldator.core.share.dto.draft;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's DraftDto: the header information of a draft.
 */
public class DraftDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> info = new LinkedHashMap<>();
    private boolean infoChange;

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfoChange(boolean infoChange) {
        this.infoChange = infoChange;
    }

    @Override
    public String toString() {
        return info + " infoChange=" + infoChange;
    }
}
