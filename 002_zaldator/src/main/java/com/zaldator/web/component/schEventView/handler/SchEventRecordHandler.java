package com.zaldator.web.component.schEventView.handler;

import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.fullcalender.FullCalendar;

import java.util.Collections;

/**
 * The click handler of a schedule event: opens the event's record.
 */
public class SchEventRecordHandler implements SchEventHandler {

    @Override
    public void eventOnClickAction(SqlEntity schEvent, FullCalendar fc) {
        // Opens the frame of the event's module type, passing the id read from row 1 of the
        // event's main data.
        WebUtil.openFrame(schEvent.getModuleType(), Collections.singletonMap("id", schEvent.getMainData().getLong(1, "id")));
    }
}
