package com.zaldator.core.share.schevent;

import java.io.Serializable;

/**
 * A user-defined header of the shared calendar: its row over the resources and over the events.
 */
public class SchUDFHeaderRowSet implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only getters; either row may be null, and schUDFHeaderRow2Json turns a null row into an
     * empty one.
     */
    private long id;
    private int row;
    private String desc;
    private SchUDFHeaderRow evResourceRow;
    private SchUDFHeaderRow eventRow;

    public long getId() {
        return id;
    }

    public int getRow() {
        return row;
    }

    public String getDesc() {
        return desc;
    }

    public SchUDFHeaderRow getEvResourceRow() {
        return evResourceRow;
    }

    public SchUDFHeaderRow getEventRow() {
        return eventRow;
    }

}
