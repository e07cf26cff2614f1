package com.zaldator.web;

import javax.faces.component.UIComponent;

/**
 * Stand-in for the platform's ViewActionEvent: an action of a component, or the close of a dialog
 * (then the source is the CawDialog).
 */
public class ViewActionEvent {
    private final Object source;
    private final UIComponent component;
    private final String actionCommand;

    public ViewActionEvent(Object source, UIComponent component, String actionCommand) {
        this.source = source;
        this.component = component;
        this.actionCommand = actionCommand;
    }

    public Object getSource() {
        return source;
    }

    public UIComponent getComponent() {
        return component;
    }

    public String getActionCommand() {
        return actionCommand;
    }
}
