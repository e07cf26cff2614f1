package com.zaldator.web.schevent;

import com.zaldator.core.share.schevent.EventResource;
import com.zaldator.core.share.schevent.SchEvent;

import java.io.Serializable;

/**
 * An event as the calendar shows it: the event, its attendee and the resource row it is on.
 */
public class SchEventItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private SchEvent schEvent;
    /**
     * The attendee's uid. As a primitive long it is 0 until set, never null.
     */
    private long attUid;
    /**
     * The resource row the calendar places this item on.
     */
    private EventResource eventRes;

    public SchEvent getSchEvent() {
        return schEvent;
    }

    public void setSchEvent(SchEvent schEvent) {
        this.schEvent = schEvent;
    }

    public long getAttUid() {
        return attUid;
    }

    public void setAttUid(long attUid) {
        this.attUid = attUid;
    }

    public EventResource getEventRes() {
        return eventRes;
    }

    public void setEventRes(EventResource eventRes) {
        this.eventRes = eventRes;
    }
}
