package com.zaldator.core.share.schevent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One user-defined header row of the shared calendar, its cell texts.
 */
public class SchUDFHeaderRow implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The live list; schUDFHeaderRow2Json copies it, so later changes don't reach JSON already
     * built.
     */
    private final List<String> cells = new ArrayList<>();

    public List<String> getCells() {
        return cells;
    }
}
