package com.zaldator.core.share.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the platform's ListLib.
 */
public class ListLib {

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}
