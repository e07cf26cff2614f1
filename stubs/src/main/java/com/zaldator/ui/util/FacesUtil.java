package com.zaldator.ui.util;

import com.zaldator.ui.application.FacesAssistant;

import java.util.Collections;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Stand-in for the platform's FacesUtil: the current request.
 */
public class FacesUtil {

    public static FacesContext getContext() {
        return FacesContext.getCurrentInstance();
    }

    /** The request parameters; empty outside a request. */
    public static Map<String, String> getRequestParamMap() {
        FacesContext context = getContext();
        return context == null ? Collections.<String, String>emptyMap()
                : context.getExternalContext().getRequestParameterMap();
    }

    public static FacesAssistant getAssistant() {
        return FacesAssistant.getCurrentInstance();
    }
}
