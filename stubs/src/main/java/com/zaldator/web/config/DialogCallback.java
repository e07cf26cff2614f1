package com.zaldator.web.config;

/**
 * Stand-in for the platform's DialogCallback: called with the dialog once it has closed.
 */
@FunctionalInterface
public interface DialogCallback {

    void callback(CawDialog dialog);
}
