/*
 * One resource column: a name and label fixed at construction, plus a width and style class names
 * for its header and cells.
 */
package com.zaldator.core.share.schevent;

import java.io.Serializable;

/**
 * A resource column of the shared calendar.
 */
public class EventResourceField implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String desc;
    /**
     * Zero until setWidth is called.
     */
    private int width;
    private String headerClass;
    private String cellClass;

    public EventResourceField(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getHeaderClass() {
        return headerClass;
    }

    public String getCellClass() {
        return cellClass;
    }

}
