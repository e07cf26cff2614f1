/*
 * One timeline group of module-source events, with the group's identity and the events read for
 * it.
 */
package com.zaldator.core.share.dto;

import com.zaldator.core.share.schevent.ModuleEvent;

import java.io.Serializable;
import java.util.List;

/**
 * One group of module-source events, shown as one timeline resource.
 */
public class SchModuleEventDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A member record's id or, for a source no group maps, the negated source id, which keeps the
     * two apart.
     */
    private long groupId;
    private String groupCode;
    private String groupDesc;
    /**
     * The group's module, or "schModuleSource" for an ungrouped source; joined with the id it keys
     * the map that merges records into one group.
     */
    private String groupLookup;
    /**
     * Set to a fresh list when the group is created; events are appended as matching records are
     * read.
     */
    private List<ModuleEvent> events;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getGroupLookup() {
        return groupLookup;
    }

    public void setGroupLookup(String groupLookup) {
        this.groupLookup = groupLookup;
    }

    public List<ModuleEvent> getEvents() {
        return events;
    }

    public void setEvents(List<ModuleEvent> events) {
        this.events = events;
    }
}
