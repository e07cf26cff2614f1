package com.zaldator.core.share.util;

import javax.naming.NamingException;

import stubs.Ejbs;

/**
 * Stand-in for the platform's JNDILocator: hands out the backend stand-in's EJBs by name.
 */
public class JNDILocator {
    private static final JNDILocator INSTANCE = new JNDILocator();

    public static JNDILocator getInstance() {
        return INSTANCE;
    }

    public <T> T lookupEJB(String name, Class<T> type) throws NamingException {
        Object ejb = Ejbs.lookup(name);
        if (!type.isInstance(ejb)) {
            throw new NamingException("no EJB " + name + " of " + type.getName());
        }
        return type.cast(ejb);
    }
}
