/*
 * Declares what a calendar component needs: schedule events for a view range given as start and
 * end strings, filter fields and filter state stored and read per text key, and two hooks, one run
 * before a calendar action and one when it is performed.
 */
package com.zaldator.web.component.fullcalender;

import com.zaldator.bean.view.dto.SchModuleSourceConfiguration;
import com.zaldator.core.share.dto.SchFilter;
import com.zaldator.web.config.FilterFieldData;
import com.zaldator.web.schevent.SchEventItem;

import java.util.List;
import java.util.Map;

public interface UserScheduleHelper {

    List<SchEventItem> getSchEvents(String viewStart, String viewEnd);

    /**
     * By default the refresh flag is ignored and the call goes to the two-argument version.
     */
    default List<SchEventItem> getSchEvents(String viewStart, String viewEnd, boolean isRefreshAll) {
        return getSchEvents(viewStart, viewEnd);
    }

    default void langChange() {}

    /**
     * Returns null unless an implementation overrides it, so callers must handle null.
     */
    default Map<Long, SchModuleSourceConfiguration> getModuleSourceConfigurations(){
        return null;
    }

    /**
     * Also null by default.
     */
    default List<SchEventItem> getCachedSchEvent() {
        return null;
    }

    FilterFieldData getFilterSearchFields(String text);

    SchFilter getFilterData(String text);

    void setFilterData(String text, SchFilter schFilter);

    boolean beforeCalendarActionPerformed(CalendarEvent calendarEvent);

    void calendarActionPerformed(CalendarEvent calendarEvent);
}
