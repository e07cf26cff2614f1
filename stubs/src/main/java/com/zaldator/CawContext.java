package com.zaldator;

import stubs.Session;

/**
 * Stand-in for the platform's CawContext: the logged-in user, on any thread.
 */
public class CawContext {

    public static UserDto getUser() {
        return Session.getUser();
    }
}
