package com.zaldator.ui.config;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletContext;

/**
 * Stand-in for the platform's WidgetHelper: what the desk calls on a widget type.
 */
public interface WidgetHelper extends Serializable {

    void prepareWidget(FacesContext context, CawWidgetContent content);

    void widgetInit(FaceletContext ctx, CawWidgetContent content, UIComponent container);
}
