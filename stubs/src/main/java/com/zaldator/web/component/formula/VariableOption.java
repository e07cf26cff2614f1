package com.zaldator.web.component.formula;

import java.io.Serializable;

/**
 * Stand-in for the platform's VariableOption: a variable the formula editor offers.
 */
public class VariableOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String subText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }
}
