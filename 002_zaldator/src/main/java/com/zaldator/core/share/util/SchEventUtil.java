/*
 * Looks up one schModuleSource record by id through the SearchEJB, returning null both when none
 * matches and when the EJB lookup fails.
 */
package com.zaldator.core.share.util;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.localinterface.modules.SearchLocal;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.logging.CawLog;

import javax.naming.NamingException;

/**
 * Helpers of the schedule centre's module sources.
 */
public class SchEventUtil {

    /** The module source (mapping) record; null when there is none. */
    public static SqlTable getModuleEventMapSetting(long mapId) {
        try {
            StParameter param = new StParameter();
            param.setStSearch("schModuleSource");
            FormatCond cond = new FormatCond();
            cond.setLeftField("id");
            cond.setRightField(String.valueOf(mapId));
            param.getAppendConds().add(cond);
            SqlTable record = JNDILocator.getInstance().lookupEJB("SearchEJB", SearchLocal.class).searchData(param).getResultTable();
            // Null rather than an empty table, so getModuleSourceEventList skips the source with a
            // single null check.
            return record.size() == 0 ? null : record;
        } catch (NamingException e) {
            // Only logged: callers can't tell a naming failure from a missing record.
            CawLog.logException(e);
            return null;
        }
    }
}
