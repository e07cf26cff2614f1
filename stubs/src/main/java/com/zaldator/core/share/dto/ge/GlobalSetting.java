package com.zaldator.core.share.dto.ge;

import java.io.Serializable;

/**
 * Stand-in for the platform's GlobalSetting: the global setting record.
 */
public class GlobalSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String dateTimeFormat;

    public GlobalSetting(long id, String dateTimeFormat) {
        this.id = id;
        this.dateTimeFormat = dateTimeFormat;
    }

    public long getId() {
        return id;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }
}
