package com.zaldator.ui.render;

import com.zaldator.ui.component.CawComponent;
import com.zaldator.ui.util.CawRenderBuilder;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

/**
 * Stand-in for the platform's CawCoreRenderer: the base of the platform's component renderers,
 * with the steps a renderer's encodeEnd composes.
 */
public abstract class CawCoreRenderer extends Renderer {

    protected boolean shouldEncode(UIComponent component) {
        return component.isRendered();
    }

    /** The component's own data attributes. */
    protected void createHtmlData(CawRenderBuilder builder, FacesContext context, UIComponent component) {
        if (component instanceof CawComponent && ((CawComponent) component).getCawObj() != null) {
            builder.setAttribute("data-cawobj", ((CawComponent) component).getCawObj());
        }
    }

    /** The client-side options; the base adds the component's role. */
    protected void createOption(CawRenderBuilder builder, FacesContext context, UIComponent component) {
        if (component instanceof CawComponent) {
            builder.addOption("role", ((CawComponent) component).getRole());
        }
    }

    protected void encodeScript(FacesContext context, UIComponent component) throws IOException {
        encodeRegisterScript(context, component);
    }

    /** Registers the rendered component with the client-side library. */
    protected void encodeRegisterScript(FacesContext context, UIComponent component) throws IOException {
        String role = component instanceof CawComponent ? ((CawComponent) component).getRole() : "";
        context.getResponseWriter().write("<script>CawFaces.register(\"" + component.getClientId(context) + "\",\"" + role + "\");</script>");
    }
}
