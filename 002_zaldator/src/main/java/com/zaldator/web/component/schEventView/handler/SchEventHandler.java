package com.zaldator.web.component.schEventView.handler;

import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.web.component.fullcalender.FullCalendar;

/**
 * Handles a click on an event of the calendar.
 */
public interface SchEventHandler {

    /**
     * Called with the clicked event's entity and the calendar that shows it.
     */
    void eventOnClickAction(SqlEntity schEvent, FullCalendar fc);
}
