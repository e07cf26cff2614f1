package com.zaldator.web.component.fullcalender;

import com.zaldator.bean.view.dto.SchModuleSourceConfiguration;
import com.zaldator.core.share.lib.ConvertLib;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;

/**
 * The calendar component; its value is the bean behind it. Its CalendarListener handles the
 * actions of the calendar's script. Each request names the view the calendar shows ("view", a
 * timeline view starts with "timeline") and, in timeline mode, may name the module sources chosen
 * ("moduleSources", comma-separated schModuleSource ids).
 */
public class FullCalendar extends UIOutput {

    private boolean sharedSchedule;
    private String schView;

    public FullCalendar() {
        // Each instance registers its own listener, so every calendar handles its own
        // CalendarEvents.
        addFacesListener(new CalendarListener());
    }

    /** Takes the calendar's view and the chosen module sources from the request. */
    @Override
    public void decode(FacesContext context) {
        Map<String, String> params = context.getExternalContext().getRequestParameterMap();
        // A request without "view" keeps the view of the previous request.
        if (params.get("view") != null) {
            schView = params.get("view");
        }
        // Only a UserScheduleHelper value holds chosen sources; with any other value the sources
        // are left alone.
        Map<Long, SchModuleSourceConfiguration> sources = getValue() instanceof UserScheduleHelper
                ? ((UserScheduleHelper) getValue()).getModuleSourceConfigurations() : null;
        if (sources != null && params.get("moduleSources") != null) {
            // The request's list replaces the chosen sources; an empty "moduleSources" clears them
            // all.
            sources.clear();
            for (String id : params.get("moduleSources").split(",")) {
                // Ids that don't convert to a positive number are dropped, and a repeated id keeps
                // one entry: "5,0,5,7" gives 5 and 7.
                if (ConvertLib.toLong(id) > 0) {
                    sources.put(ConvertLib.toLong(id), new SchModuleSourceConfiguration(ConvertLib.toLong(id)));
                }
            }
        }
    }

    public boolean isSharedSchedule() {
        return sharedSchedule;
    }

    public void setSharedSchedule(boolean sharedSchedule) {
        this.sharedSchedule = sharedSchedule;
    }

    /** The view the calendar shows, e.g. "month" or "timelineMonth"; null before the first request. */
    public String getSchView() {
        return schView;
    }

    public boolean isTimeLine() {
        return schView != null && schView.startsWith("timeline");
    }

    /** Passes a processed event on to the views inside the calendar. */
    public void boardcastToView(CalendarEvent event) {
        // Every child gets the event, whatever its type.
        for (UIComponent child : getChildren()) {
            child.broadcast(event);
        }
    }
}
