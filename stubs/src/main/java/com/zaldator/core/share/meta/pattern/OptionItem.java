package com.zaldator.core.share.meta.pattern;

import java.io.Serializable;

/**
 * Stand-in for the platform's pattern OptionItem: a value of an options pattern and its message
 * key.
 */
public class OptionItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object value;
    private final String label;

    public OptionItem(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
