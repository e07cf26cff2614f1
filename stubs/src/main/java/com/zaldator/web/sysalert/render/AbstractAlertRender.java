package com.zaldator.web.sysalert.render;

import com.zaldator.ui.util.CawRenderBuilder;
import com.zaldator.web.sysalert.SysAlertItem;

import javax.faces.context.FacesContext;

/**
 * Stand-in for the platform's AbstractAlertRender: renders one alert of the alert list and
 * handles the user's actions on it.
 */
public abstract class AbstractAlertRender {

    protected void encodeItemContent(FacesContext context, CawRenderBuilder builder, SysAlertItem item) {
        throw new UnsupportedOperationException("not written yet: AbstractAlertRender.encodeItemContent");
    }

    public abstract void decodeAlert(FacesContext context, SysAlertItem alert, String action);

    protected abstract String getViewUrl(SysAlertItem item);
}
