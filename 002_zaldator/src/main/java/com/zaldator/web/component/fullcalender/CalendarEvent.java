/*
 * JSF event carrying a calendar action name and the view it came from, plus an optional view
 * configuration. Only CalendarListener receives it: isAppropriateListener filters on type, and
 * processListener casts and calls processEvent.
 */
package com.zaldator.web.component.fullcalender;

import com.zaldator.core.share.dto.SchViewConfig;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * An action of the calendar component, handled by its CalendarListener.
 */
public class CalendarEvent extends FacesEvent {
    private static final long serialVersionUID = 1L;

    private final String action;
    private final String schView;
    /**
     * Not set by the constructor, so it stays null until setViewConfig is called.
     */
    private SchViewConfig viewConfig;

    public CalendarEvent(UIComponent component, String action, String schView) {
        super(component);
        this.action = action;
        this.schView = schView;
    }

    public String getAction() {
        return action;
    }

    public String getSchView() {
        return schView;
    }

    public SchViewConfig getViewConfig() {
        return viewConfig;
    }

    public void setViewConfig(SchViewConfig viewConfig) {
        this.viewConfig = viewConfig;
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        // Guards the cast in processListener, which JSF calls only for listeners this method
        // accepts.
        return listener instanceof CalendarListener;
    }

    @Override
    public void processListener(FacesListener listener) {
        ((CalendarListener) listener).processEvent(this);
    }
}
