package com.zaldator.core.share.meta.search;

import java.io.Serializable;

/**
 * Stand-in for the platform's StSearchInfo: a look-up definition, its source, the module whose
 * access it follows and whether it serves user-defined look-ups.
 */
public class StSearchInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String CACHE_KEY = "stSearchCache";

    private final String name;
    private final String srcSt;
    private final String accessModule;
    private final boolean udfLookup;

    public StSearchInfo(String name, String srcSt, String accessModule, boolean udfLookup) {
        this.name = name;
        this.srcSt = srcSt;
        this.accessModule = accessModule;
        this.udfLookup = udfLookup;
    }

    public String getName() {
        return name;
    }

    public String getSrcSt() {
        return srcSt;
    }

    public String getAccessModule() {
        return accessModule;
    }

    public boolean isUdfLookup() {
        return udfLookup;
    }
}
