package com.zaldator.web.component.fullcalender;

import javax.faces.component.UIOutput;

/**
 * The calendar component; its value is the bean behind it.
 */
public class FullCalendar extends UIOutput {

    public boolean isSharedSchedule() {
        throw new UnsupportedOperationException("not written yet: FullCalendar.isSharedSchedule");
    }

    public boolean isTimeLine() {
        throw new UnsupportedOperationException("not written yet: FullCalendar.isTimeLine");
    }

    public void boardcastToView(CalendarEvent event) {
        throw new UnsupportedOperationException("not written yet: FullCalendar.boardcastToView");
    }
}
