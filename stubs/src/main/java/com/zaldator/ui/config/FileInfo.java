package com.zaldator.ui.config;

import java.io.Serializable;

/**
 * Stand-in for the platform's FileInfo: an uploaded file; its key is the stored file data id.
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object key;
    private final String name;
    private final long size;

    public FileInfo(Object key, String name, long size) {
        this.key = key;
        this.name = name;
        this.size = size;
    }

    public Object getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
