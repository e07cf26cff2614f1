/*
 * Widget helper that only logs each widget's id when it is prepared. On init, it stores a client
 * id in the widget's data under "id".
 */
package com.zaldator.web.widget;

import com.zaldator.core.share.lib.CawLib;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.config.CawWidgetContent;
import com.zaldator.ui.config.WidgetHelper;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletContext;

public class DmsWidget implements WidgetHelper {

    private static final long serialVersionUID = -3675261649580330548L;

    @Override
    public void prepareWidget(FacesContext context, CawWidgetContent content) {
        // This only logs and leaves the content unchanged.
        CawLog.info("---------------" + content.getId() + "--------------");
    }

    /**
     * For widget id 7, the stored "id" is "7_" followed by the key returned from CawLib.getUqKey.
     */
    @Override
    public void widgetInit(FaceletContext ctx, CawWidgetContent content, UIComponent container) {
        // unique client id: widget id plus a generated key
        content.setData("id", String.valueOf(content.getId()) + "_" + CawLib.getUqKey());
    }
}
