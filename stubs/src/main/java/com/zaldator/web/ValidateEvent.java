package com.zaldator.web;

import javax.faces.component.UIComponent;

/**
 * Stand-in for the platform's ValidateEvent: a value to validate before it is applied.
 */
public class ValidateEvent {
    private final UIComponent component;
    private final Object value;

    public ValidateEvent(UIComponent component, Object value) {
        this.component = component;
        this.value = value;
    }

    public UIComponent getComponent() {
        return component;
    }

    public Object getValue() {
        return value;
    }
}
