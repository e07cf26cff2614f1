package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.ui.config.FileInfo;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * Part of the backend stand-in: the in-memory database. Each table holds its rows with the
 * columns of the data dictionary; stored file data is kept beside the filedata table. It starts
 * from the seed files seed/*.json.
 */
public class Store {
    private static final Map<String, SqlTable> TABLES = new HashMap<>();
    private static final Map<Long, byte[]> FILES = new HashMap<>();

    static {
        reset();
    }

    /** Drops everything and loads the seed again. */
    public static synchronized void reset() {
        TABLES.clear();
        FILES.clear();
        for (String file : Meta.resources("seed", ".json")) {
            load(JSON.parseObject(Meta.read(file), Feature.OrderedField));
        }
    }

    private static void load(JSONObject seed) {
        JSONObject tables = seed.getJSONObject("tables");
        for (String name : tables == null ? new java.util.HashSet<String>() : tables.keySet()) {
            SqlTable table = table(name);
            JSONArray rows = tables.getJSONArray(name);
            for (int i = 0; i < rows.size(); i++) {
                // a row whose id is stored already adds its values to that row
                long id = rows.getJSONObject(i).getLongValue("id");
                int stored = id > 0 ? rowOf(name, id) : 0;
                int row = stored > 0 ? stored : table.addRow();
                for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) {
                    table.addField(new SqlTableField(e.getKey(), e.getValue() == null ? Object.class : e.getValue().getClass()));
                    table.setValue(row, e.getKey(), e.getValue());
                }
            }
        }
        JSONArray files = seed.getJSONArray("files");
        for (int i = 0; files != null && i < files.size(); i++) {
            JSONObject f = files.getJSONObject(i);
            putFile(f.getLongValue("id"), f.getString("name"), f.getString("text").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The live table; a table not yet stored starts empty with its data-dictionary columns. */
    public static synchronized SqlTable table(String name) {
        SqlTable table = TABLES.get(name);
        if (table == null) {
            table = new SqlTable();
            DdTable dd = Meta.table(name);
            table.addField(new SqlTableField("id", Long.class));
            if (dd != null) {
                for (DdColumn column : dd.getColumn().values()) {
                    table.addField(new SqlTableField(column.getName(), column.getFieldClass()));
                }
            }
            TABLES.put(name, table);
        }
        return table;
    }

    /** The row number of the row with that id, or 0. */
    public static synchronized int rowOf(String table, long id) {
        SqlTable t = table(table);
        for (int i : t) {
            if (t.getLong(i, "id") == id) {
                return i;
            }
        }
        return 0;
    }

    /** A copy of the rows that match, with all the table's columns. */
    public static synchronized SqlTable select(String table, IntPredicate match) {
        SqlTable t = table(table);
        SqlTable result = t.genEmptyTable();
        for (int i : t) {
            if (match.test(i)) {
                copyRow(t, i, result, result.addRow());
            }
        }
        return result;
    }

    /** Stores a row of src as a new row; it keeps its id when it has one. */
    public static synchronized long insert(String table, SqlTable src, int srcRow) {
        SqlTable t = table(table);
        int row = t.addRow();
        copyRow(src, srcRow, t, row);
        if (t.getLong(row, "id") == 0) {
            t.setLong(row, "id", nextId(table));
        }
        return t.getLong(row, "id");
    }

    /** Writes the values of a row of src over the stored row with the same id. */
    public static synchronized void update(String table, SqlTable src, int srcRow) {
        int row = rowOf(table, src.getLong(srcRow, "id"));
        if (row > 0) {
            copyRow(src, srcRow, table(table), row);
        }
    }

    public static synchronized void delete(String table, IntPredicate match) {
        SqlTable t = table(table);
        for (int i = t.size(); i >= 1; i--) {
            if (match.test(i)) {
                t.removeRow(i);
            }
        }
    }

    public static synchronized long nextId(String table) {
        long max = 0;
        SqlTable t = table(table);
        for (int i : t) {
            max = Math.max(max, t.getLong(i, "id"));
        }
        return max + 1;
    }

    /** Copies the values of the columns both tables have. */
    public static void copyRow(SqlTable src, int srcRow, SqlTable dst, int dstRow) {
        for (String field : src.getFieldsName()) {
            if (dst.isFieldExist(field)) {
                dst.setValue(dstRow, field, src.getValue(srcRow, field));
            }
        }
    }

    /** Stores file data under a new filedata id. */
    public static synchronized long putFile(String name, byte[] data) {
        return putFile(nextId("filedata"), name, data);
    }

    private static long putFile(long id, String name, byte[] data) {
        SqlTable row = table("filedata").genEmptyTable();
        int r = row.addRow();
        row.setLong(r, "id", id);
        row.setString(r, "name", name);
        row.setLong(r, "size", data.length);
        row.setObject(r, "createDate", new Date());
        insert("filedata", row, r);
        FILES.put(id, data);
        return id;
    }

    public static synchronized byte[] file(long id) {
        return FILES.get(id);
    }

    /** The uploaded file with that filedata id, or null. */
    public static synchronized FileInfo fileInfo(Object key) {
        long id = ConvertLib.toLong(key);
        int row = rowOf("filedata", id);
        if (row == 0) {
            return null;
        }
        SqlTable t = table("filedata");
        return new FileInfo(id, t.getString(row, "name"), t.getLong(row, "size"));
    }
}
