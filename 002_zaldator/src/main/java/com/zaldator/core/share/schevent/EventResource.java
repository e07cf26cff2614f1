/*
 * Serializable resource row for the shared calendar: a type and id, a description, a name-card
 * reference and extra attributes in insertion order. CalendarUtil turns each into a JSON object
 * whose id is the type and id joined by an underscore, and getSearchText flattens the text for
 * quick search.
 */
package com.zaldator.core.share.schevent;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource row of the shared calendar: a user or a module group, with its attributes.
 */
public class EventResource implements Serializable {
    private static final long serialVersionUID = 1L;

    private long resourceId;
    private String resourceType;
    private String resourceDesc;
    private String nameCardType;
    private long nameCardId;
    /**
     * A LinkedHashMap keeps the attributes in the order they were added, both in JSON and in
     * search text; the getter hands out this live map for callers to fill.
     */
    private final Map<String, String> extAttr = new LinkedHashMap<>();

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceDesc() {
        return resourceDesc;
    }

    public void setResourceDesc(String resourceDesc) {
        this.resourceDesc = resourceDesc;
    }

    public String getNameCardType() {
        return nameCardType;
    }

    public void setNameCardType(String nameCardType) {
        this.nameCardType = nameCardType;
    }

    public long getNameCardId() {
        return nameCardId;
    }

    public void setNameCardId(long nameCardId) {
        this.nameCardId = nameCardId;
    }

    public Map<String, String> getExtAttr() {
        return extAttr;
    }

    /** What a quick search matches: the description and the attribute values. */
    public String getSearchText() {
        // A null description counts as empty, so the text never starts with "null".
        StringBuilder text = new StringBuilder(resourceDesc == null ? "" : resourceDesc);
        for (String value : extAttr.values()) {
            // Each value gets a leading space even after an empty description; e.g. desc "Ann"
            // with values "HK" and null gives "Ann HK ".
            text.append(' ').append(value == null ? "" : value);
        }
        return text.toString();
    }
}
