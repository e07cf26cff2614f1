package stubs;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: dms/getWidget, the documents of the DMS desk widget. Table type
 * "favourite" gives the current user's favourite documents (dmsuserdoc), "recent" the documents
 * changed last; both at most count, the latest change first, each row a docmanage record whose
 * lastModifyDate is its last change (its creation when it was never changed).
 */
public class DmsWidgetService {

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("dms/getWidget", r -> {
            SqlTable docs = DmsConnector.docs();
            List<Integer> rows = new ArrayList<>();
            if (r.param("tableType").equals("favourite")) {
                SqlTable marks = Store.table("dmsuserdoc");
                for (int i : marks) {
                    int row = Store.rowOf("docmanage", marks.getLong(i, "docId"));
                    if (marks.getLong(i, "uid") == Session.getUser().getUid() && marks.getBoolean(i, "favourite")
                            && row > 0 && !rows.contains(row)) {
                        rows.add(row);
                    }
                }
            } else if (r.param("tableType").equals("recent")) {
                for (int i : docs) {
                    if (!DmsConnector.isFolder(i)) {
                        rows.add(i);
                    }
                }
            } else {
                throw new Backend.Failure(400, "errWidgetType", "No widget table " + r.param("tableType"));
            }
            rows.removeIf(i -> Records.isDeleted("dms", docs.getLong(i, "id")));
            rows.sort(Comparator.comparing((Integer i) -> changed(docs, i)).reversed());
            SqlTable result = docs.genEmptyTable();
            for (int i : rows.subList(0, Math.max(0, Math.min(rows.size(), ConvertLib.toInteger(r.param("count")))))) {
                int row = result.addRow();
                Store.copyRow(docs, i, result, row);
                result.setObject(row, "lastModifyDate", changed(docs, i));
            }
            return Backend.table(result);
        });
    }

    private static Date changed(SqlTable docs, int row) {
        Date date = (Date) docs.getObject(row, "lastModifyDate");
        return date != null ? date : docs.getObject(row, "createDate") != null ? (Date) docs.getObject(row, "createDate") : new Date(0);
    }
}
