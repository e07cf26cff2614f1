package com.zaldator.core.share.sysalert;

/**
 * A system alert of the document manager; its action is the script run when the user clicks it.
 */
public class DmsAlert extends SysAlert {
    private static final long serialVersionUID = 1L;

    /**
     * The key the alert's renderer is registered under; getRendererType always returns it for
     * every instance.
     */
    public static final String RENDERER_TYPE = "com.zaldator.alert.dmsalert";

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getRendererType() {
        return RENDERER_TYPE;
    }
}
