package com.zaldator.core.share.meta.navmenu;

import java.io.Serializable;

/**
 * Stand-in for the platform's MenuItemConfig: a menu entry, the module and view it opens and its
 * look-up type.
 */
public class MenuItemConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String module;
    private final String view;
    private final String lookupType;

    public MenuItemConfig(String code, String module, String view, String lookupType) {
        this.code = code;
        this.module = module;
        this.view = view;
        this.lookupType = lookupType;
    }

    public String getCode() {
        return code;
    }

    public String getModule() {
        return module;
    }

    public String getView() {
        return view;
    }

    public String getLookupType() {
        return lookupType;
    }
}
