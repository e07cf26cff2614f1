package com.zaldator.core.share.lib;

/**
 * Stand-in for the platform's ClassLib.
 */
public class ClassLib {

    public static boolean isLongClass(Class<?> clazz) {
        return clazz == Long.class || clazz == long.class;
    }
}
