package com.zaldator.web.sysalert.render;

import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.sysalert.SysAlert;
import com.zaldator.ui.util.CawRenderBuilder;
import com.zaldator.web.sysalert.SysAlertItem;

import javax.faces.context.FacesContext;

/**
 * Stand-in for the platform's AbstractAlertRender: renders one alert of the alert list and
 * handles the user's actions on it.
 */
public abstract class AbstractAlertRender {

    /** The alert's message and detail, as text. */
    protected void encodeItemContent(FacesContext context, CawRenderBuilder builder, SysAlertItem item) {
        SysAlert alert = (SysAlert) item.getAlertObj();
        builder.startElement("div").addClass("caw-alert-message");
        builder.flush();
        builder.write(StringLib.applyHTML(alert.getMessage()));
        builder.endElement("div");
        builder.startElement("div").addClass("caw-alert-detail");
        builder.flush();
        builder.write(StringLib.applyHTML(alert.getDetail()));
        builder.endElement("div");
    }

    public abstract void decodeAlert(FacesContext context, SysAlertItem alert, String action);

    protected abstract String getViewUrl(SysAlertItem item);
}
