package com.zaldator.ui.component.form.inputcombo;

import com.zaldator.ui.component.OptionItem;

import java.io.Serializable;

/**
 * Stand-in for the platform's ComboOption: an option with a value, a label and a type.
 */
public class ComboOption implements OptionItem, Serializable {
    private static final long serialVersionUID = 1L;

    private Object value;
    private String label;
    private String type;

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return getValue() + "=" + getLabel();
    }
}
