package stubs;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.meta.module.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Part of the backend stand-in: the schedule centre's web services. sch/saveEvent creates a
 * schEvent record with its attendees or gives a stored one a new range; sch/saveViewPref and
 * sch/saveFilterPref keep a user's calendar preferences; sch/moduleRecords gives a module's
 * records for the module sources, each column named "<table>_<column>", with a row per row of
 * the sub table asked for.
 */
public class SchService {

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("sch/saveEvent", SchService::saveEvent);
        handlers.put("sch/saveViewPref", r -> savePref(r, "schviewpref", "prefKey", "value"));
        handlers.put("sch/saveFilterPref", r -> savePref(r, "schfilterpref", "filterType", "fcode", "fdesc", "fId", "condition", "cols", "sorts"));
        handlers.put("sch/moduleRecords", SchService::moduleRecords);
    }

    /** Query: id (0 for a new event), start, end; a new event also desc, color and uids (comma-separated). */
    private static HttpResponse saveEvent(Backend.Request r) {
        long id = ConvertLib.toLong(r.param("id"));
        Date start = ConvertLib.toDate(r.param("start"));
        Date end = ConvertLib.toDate(r.param("end"));
        if (start == null || end == null || end.before(start)) {
            throw new Backend.Failure(400, "errDateRange", "An event ends after it starts");
        }
        SqlEntity event = id == 0 ? Records.create("schEvent") : Records.read("schEvent", id);
        if (event == null) {
            throw new Backend.Failure(404, "errNoRecord", "No event " + id);
        }
        event.getMainData().setValue(1, "startTime", start);
        event.getMainData().setValue(1, "endTime", end);
        if (id == 0) {
            event.getMainData().setString(1, "desc", r.param("desc"));
            event.getMainData().setString(1, "color", r.param("color"));
            SqlTable attendees = event.getData("schEventAtt");
            for (String uid : r.param("uids").split(",")) {
                attendees.setLong(attendees.addRow(), "uid", ConvertLib.toLong(uid));
            }
        }
        return Backend.json(Collections.singletonMap("id", Records.save(event)));
    }

    /** The user's (query: uid) row with that key, made when there is none, gets the columns' values. */
    private static HttpResponse savePref(Backend.Request r, String table, String key, String... columns) {
        long uid = ConvertLib.toLong(r.param("uid"));
        SqlTable rows = Store.table(table);
        int row = 0;
        for (int i : rows) {
            if (rows.getLong(i, "uid") == uid && rows.getString(i, key).equals(r.param(key))) {
                row = i;
            }
        }
        if (row == 0) {
            long id = Store.nextId(table);
            row = rows.addRow();
            rows.setLong(row, "id", id);
            rows.setLong(row, "uid", uid);
            rows.setString(row, key, r.param(key));
        }
        for (String column : columns) {
            rows.setValue(row, column, r.param(column));
        }
        return Backend.json(Collections.singletonMap("id", rows.getLong(row, "id")));
    }

    /** Query: module, table (a sub table of the module, or none for the main table's rows). */
    private static HttpResponse moduleRecords(Backend.Request r) {
        Module module = Meta.module(r.param("module"));
        if (module == null) {
            throw new Backend.Failure(404, "errNoModule", "No module " + r.param("module"));
        }
        String mainName = module.getMainTable();
        String subName = module.getTable().containsKey(r.param("table")) && !r.param("table").equals(mainName) ? r.param("table") : null;
        SqlTable main = Store.table(mainName);
        SqlTable sub = subName == null ? null : Store.table(subName);
        SqlTable records = new SqlTable();
        records.addField(new SqlTableField("id", Long.class));
        addFields(records, mainName, main);
        if (sub != null) {
            addFields(records, subName, sub);
        }
        for (int i : main) {
            List<Integer> subRows = new ArrayList<>();
            for (int j : sub == null ? Collections.singletonList(0) : sub) {
                if (sub == null || sub.getLong(j, "hId") == main.getLong(i, "id")) {
                    subRows.add(j);
                }
            }
            for (int j : subRows) {
                int row = records.addRow();
                records.setLong(row, "id", main.getLong(i, "id"));
                copy(main, i, mainName, records, row);
                if (sub != null) {
                    copy(sub, j, subName, records, row);
                }
            }
        }
        return Backend.table(records);
    }

    private static void addFields(SqlTable records, String prefix, SqlTable table) {
        for (String field : table.getFieldsName()) {
            records.addField(new SqlTableField(prefix + "_" + field, table.getField(field).getFieldClass()));
        }
    }

    private static void copy(SqlTable table, int row, String prefix, SqlTable records, int recordRow) {
        for (String field : table.getFieldsName()) {
            records.setValue(recordRow, prefix + "_" + field, table.getValue(row, field));
        }
    }
}
