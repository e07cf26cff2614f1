/*
 * Helpers for the document manager: a random UUID string, and a lookup of one docmanage record by
 * id through the SearchEJB, with the item's path added as an extra column. Callers get an empty
 * table rather than an exception when the lookup fails or finds nothing.
 */
package com.zaldator.core.share.lib;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.localinterface.modules.SearchLocal;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.logging.CawLog;
import com.zaldator.web.docmanager.DocManagerHelper;

import java.util.UUID;

import javax.naming.NamingException;

/**
 * Helpers of the document manager.
 */
public class DmsLib {

    public static String genUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The docmanage record of a document or folder, with its full path as "showPath"; an empty
     * table when there is no such record.
     */
    public static SqlTable getDmsRecord(long id) {
        // Starts as an empty table, so a NamingException still leaves a table whose size() check
        // below is reached.
        SqlTable record = new SqlTable();
        try {
            SearchLocal search = JNDILocator.getInstance().lookupEJB("SearchEJB", SearchLocal.class);
            StParameter param = new StParameter();
            param.setStSearch("docmanage");
            FormatCond cond = new FormatCond();
            cond.setLeftField("id");
            cond.setRightField(String.valueOf(id));
            param.getAppendConds().add(cond);
            record = search.searchData(param).getResultTable();
        } catch (NamingException e) {
            CawLog.logException(e);
        }
        if (record.size() > 0) {
            record.addField(new SqlTableField("showPath", String.class));
            // Only row 1 gets the path, which DocManagerHelper computes from the id rather than
            // from the found row.
            record.setString(1, "showPath", DocManagerHelper.getPath(id));
        }
        return record;
    }
}
