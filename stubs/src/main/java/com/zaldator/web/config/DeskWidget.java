package com.zaldator.web.config;

import java.io.Serializable;

/**
 * Stand-in for the platform's DeskWidget: a widget placed on a user's desk, with its option.
 */
public class DeskWidget implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private Object option;

    public DeskWidget(String name, Object option) {
        this.name = name;
        this.option = option;
    }

    public String getName() {
        return name;
    }

    public Object getOption() {
        return option;
    }

    public void setOption(Object option) {
        this.option = option;
    }
}
