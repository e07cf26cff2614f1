package com.zaldator.core.server.longrequest;

/**
 * Stand-in for the platform's LongRequestCache: the slot of one long request and its result.
 */
public class LongRequestCache {
    private volatile Object result;
    private volatile boolean done;

    public Object getResult() {
        return result;
    }

    void setResult(Object result) {
        this.result = result;
        this.done = true;
    }

    boolean isDone() {
        return done;
    }
}
