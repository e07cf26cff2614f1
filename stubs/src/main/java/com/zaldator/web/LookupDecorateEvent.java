package com.zaldator.web;

/**
 * Stand-in for the platform's LookupDecorateEvent: a look-up of a component about to search; the
 * source is its StParameter.
 */
public class LookupDecorateEvent {

    /** The look-up being run. */
    public static class LookupAction {
        private final String lookupType;

        public LookupAction(String lookupType) {
            this.lookupType = lookupType;
        }

        public String getLookupType() {
            return lookupType;
        }
    }

    private final String componentId;
    private final Object source;
    private final LookupAction lookupAction;

    public LookupDecorateEvent(String componentId, Object source, String lookupType) {
        this.componentId = componentId;
        this.source = source;
        this.lookupAction = new LookupAction(lookupType);
    }

    public String getComponentId() {
        return componentId;
    }

    public Object getSource() {
        return source;
    }

    public LookupAction getLookupAction() {
        return lookupAction;
    }
}
