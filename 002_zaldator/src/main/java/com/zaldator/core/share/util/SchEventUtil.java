package com.zaldator.core.share.util;

import com.zaldator.core.share.data.SqlTable;

/**
 * Helpers of the schedule centre's module sources.
 */
public class SchEventUtil {

    /** The module source (mapping) record; null when there is none. */
    public static SqlTable getModuleEventMapSetting(long mapId) {
        throw new UnsupportedOperationException("not written yet: SchEventUtil.getModuleEventMapSetting");
    }
}
