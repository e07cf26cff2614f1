package com.zaldator.bean.view.dto;

import java.io.Serializable;

/**
 * A module source chosen on the shared calendar's timeline: the schModuleSource record whose
 * records become module events.
 */
public class SchModuleSourceConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final, so a configuration names one source for its whole life; another source needs a new
     * object.
     */
    private final long sourceId;

    public SchModuleSourceConfiguration(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getSourceId() {
        return sourceId;
    }
}
