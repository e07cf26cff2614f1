package com.zaldator.core.share.meta.search;

import java.io.Serializable;

/**
 * Stand-in for the platform's SearchField: a condition field of a look-up, or a folder of them.
 */
public class SearchField implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String parentKey;
    private final String mess;
    private final String pattern;
    private final boolean folder;

    public SearchField(String key, String parentKey, String mess, String pattern, boolean folder) {
        this.key = key;
        this.parentKey = parentKey;
        this.mess = mess;
        this.pattern = pattern;
        this.folder = folder;
    }

    public String getKey() {
        return key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getMess() {
        return mess;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isFolder() {
        return folder;
    }
}
