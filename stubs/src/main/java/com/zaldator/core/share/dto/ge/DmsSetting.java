package com.zaldator.core.share.dto.ge;

import java.io.Serializable;

/**
 * Stand-in for the platform's DmsSetting: the document manager's setting record.
 */
public class DmsSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String attDefaultPath;

    public DmsSetting(String attDefaultPath) {
        this.attDefaultPath = attDefaultPath;
    }

    public String getAttDefaultPath() {
        return attDefaultPath;
    }
}
