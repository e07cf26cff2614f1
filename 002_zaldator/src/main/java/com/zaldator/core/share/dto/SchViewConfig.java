/*
 * Pair of filters that CalendarUtil saves per user and key as JSON and reads back, giving null
 * when nothing was saved.
 */
package com.zaldator.core.share.dto;

import java.io.Serializable;

/**
 * A user's saved calendar view: the user filter and the event filter.
 */
public class SchViewConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private SchFilter userFilter;
    private SchFilter eventFilter;

    public SchFilter getUserFilter() {
        return userFilter;
    }

    public void setUserFilter(SchFilter userFilter) {
        this.userFilter = userFilter;
    }

    public SchFilter getEventFilter() {
        return eventFilter;
    }

    public void setEventFilter(SchFilter eventFilter) {
        this.eventFilter = eventFilter;
    }
}
