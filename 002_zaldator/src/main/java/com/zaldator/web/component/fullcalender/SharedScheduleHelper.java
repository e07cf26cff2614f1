/*
 * Extends the user calendar bean with shared-calendar data: resource rows, optionally narrowed by
 * search text, their main and supplementary columns, user-defined header rows for a date range,
 * and the assignment of an event item to a resource.
 */
package com.zaldator.web.component.fullcalender;

import com.zaldator.core.share.schevent.EventResource;
import com.zaldator.core.share.schevent.EventResourceField;
import com.zaldator.core.share.schevent.EventResourceSupField;
import com.zaldator.core.share.schevent.SchUDFHeaderRowSet;
import com.zaldator.web.schevent.SchEventItem;

import java.util.Date;
import java.util.List;

/**
 * The bean behind a shared calendar: its resources, their columns and the events on them.
 */
public interface SharedScheduleHelper extends UserScheduleHelper {

    List<EventResource> getResourceList();

    List<EventResource> getResourceList(String searchText);

    void assignResource(SchEventItem item);

    List<EventResourceField> getResourceFieldList();

    List<EventResourceSupField> getResourceSupFieldList();

    List<SchUDFHeaderRowSet> getSchUDFHeader(Date start, Date end);
}
