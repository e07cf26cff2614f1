package com.zaldator.web;

import javax.faces.component.UIComponent;

/**
 * Stand-in for the platform's ValueChangeEvent: a component's value changed from old to new; the
 * root event is the JSF event behind it.
 */
public class ValueChangeEvent {
    private final javax.faces.event.ValueChangeEvent rootEvent;

    public ValueChangeEvent(UIComponent component, Object oldValue, Object newValue) {
        this.rootEvent = new javax.faces.event.ValueChangeEvent(component, oldValue, newValue);
    }

    public UIComponent getComponent() {
        return rootEvent.getComponent();
    }

    public Object getOldValue() {
        return rootEvent.getOldValue();
    }

    public Object getNewValue() {
        return rootEvent.getNewValue();
    }

    public javax.faces.event.ValueChangeEvent getRootEvent() {
        return rootEvent;
    }
}
