package com.zaldator.core.share.schevent;

/**
 * A supplementary resource column of the shared calendar, frozen or not.
 */
public class EventResourceSupField extends EventResourceField {
    private static final long serialVersionUID = 1L;

    /**
     * Starts false, an unfrozen column.
     */
    private boolean freeze;

    public EventResourceSupField(String name, String desc) {
        super(name, desc);
    }

    public boolean isFreeze() {
        return freeze;
    }

}
