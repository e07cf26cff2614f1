/*
 * Handles alerts of the DMS renderer type named in the annotation, on top of the shared alert
 * renderer. Items are drawn by the base renderer unchanged. A click runs the script that the DMS
 * alert carries. Every item links to one fixed view.
 */
package com.zaldator.web.sysalert.render;

import com.zaldator.core.share.annotation.SysAlertRenderer;
import com.zaldator.core.share.sysalert.DmsAlert;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.util.CawRenderBuilder;
import com.zaldator.web.sysalert.SysAlertItem;

import javax.faces.context.FacesContext;

@SysAlertRenderer(rendererType = "com.zaldator.alert.dmsalert")
public class DmsAlertRender extends AbstractAlertRender {

    @Override
    protected void encodeItemContent(FacesContext context, CawRenderBuilder builder, SysAlertItem item) {
        // This delegates unchanged, so DMS items look the same as those of the base renderer.
        super.encodeItemContent(context, builder, item);
    }

    @Override
    public void decodeAlert(FacesContext context, SysAlertItem alert, String action) {
        // on click, run the script carried by the DMS alert
        if (action.equals("click") && alert.getAlertObj() instanceof DmsAlert) {
            // The cast relies on the instanceof test above. The action must be non-null, since
            // equals is called on it.
            String js = ((DmsAlert) alert.getAlertObj()).getAction();
            FacesAssistant.getCurrentInstance().execute(js);
        }
    }

    @Override
    protected String getViewUrl(SysAlertItem item) {
        // The URL is constant, whatever the item holds.
        return "/view/alert/dmsAlertView.faces?xxx=yy";
    }
}
