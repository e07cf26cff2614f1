package com.zaldator.core.share.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's FieldRight: a user's right on one field.
 */
public class FieldRight implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean hidden;

    public FieldRight(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
