package com.zaldator.core.share.schevent;

/**
 * An event taken from a record of a module source; its group is the module group it belongs to.
 */
public class ModuleEvent extends SchEvent {
    private static final long serialVersionUID = 1L;

    /**
     * The groupId of the SchModuleEventDto holding the event, so negative for a source that no
     * group maps.
     */
    private long gpId;

    public long getGpId() {
        return gpId;
    }

    public void setGpId(long gpId) {
        this.gpId = gpId;
    }
}
