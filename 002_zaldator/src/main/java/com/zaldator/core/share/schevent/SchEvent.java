/*
 * Serializable base event with an id, text, start and end dates and an optional colour;
 * ModuleEvent extends it with a group id. CalendarUtil fills it from schEvent rows and writes it
 * to JSON, leaving out an empty colour and marking subclasses as module-source events.
 */
package com.zaldator.core.share.schevent;

import java.io.Serializable;
import java.util.Date;

/**
 * A schedule event.
 */
public class SchEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String desc;
    /**
     * Either date may be null; the JSON conversion then writes null for it.
     */
    private Date startDate;
    private Date endDate;
    private String color;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
