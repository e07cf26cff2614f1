package com.zaldator.ui.application;

import stubs.Out;

/**
 * Stand-in for the platform's FacesAssistant: queues JavaScript for the browser, which the host
 * console prints.
 */
public class FacesAssistant {
    private static final FacesAssistant INSTANCE = new FacesAssistant();

    public static FacesAssistant getCurrentInstance() {
        return INSTANCE;
    }

    public void execute(String js) {
        Out.print("script", js);
    }
}
