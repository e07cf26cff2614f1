package com.zaldator.core.share.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.lib.ConvertLib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Stand-in for the platform's SqlTable: typed columns and 1-based rows. Missing values read as
 * "", 0, false or null, and a set on a column that does not exist is ignored. It iterates over
 * its row numbers and serialises to JSON as {"fields":[[name,type]..],"rows":[{..}..]}.
 */
public class SqlTable implements Serializable, Iterable<Integer>, JSONAware {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, SqlTableField> fields = new LinkedHashMap<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public SqlTable() {
    }

    public SqlTable addField(SqlTableField field) {
        if (!fields.containsKey(field.getName())) {
            fields.put(field.getName(), field);
        }
        return this;
    }

    public boolean isFieldExist(String name) {
        return fields.containsKey(name);
    }

    public SqlTableField getField(String name) {
        return fields.get(name);
    }

    public List<String> getFieldsName() {
        return new ArrayList<>(fields.keySet());
    }

    public int size() {
        return rows.size();
    }

    public void clear() {
        rows.clear();
    }

    public int addRow() {
        rows.add(new HashMap<>());
        return rows.size();
    }

    public int addRow(int pos) {
        rows.add(pos - 1, new HashMap<>());
        return pos;
    }

    public void removeRow(int row) {
        rows.remove(row - 1);
    }

    public SqlTable genEmptyTable() {
        SqlTable table = new SqlTable();
        table.fields.putAll(fields);
        return table;
    }

    public Object getValue(int row, String field) {
        if (row < 1 || row > rows.size()) {
            return null;
        }
        return rows.get(row - 1).get(field);
    }

    public void setValue(int row, String field, Object value) {
        SqlTableField f = fields.get(field);
        if (f == null) {
            return;
        }
        rows.get(row - 1).put(field, convert(value, f.getFieldClass()));
    }

    public Object getObject(int row, String field) {
        return getValue(row, field);
    }

    public void setObject(int row, String field, Object value) {
        setValue(row, field, value);
    }

    public String getString(int row, String field) {
        Object value = getValue(row, field);
        return value == null ? "" : ConvertLib.toString(value);
    }

    public void setString(int row, String field, String value) {
        setValue(row, field, value);
    }

    public long getLong(int row, String field) {
        return ConvertLib.toLong(getValue(row, field));
    }

    public void setLong(int row, String field, long value) {
        setValue(row, field, value);
    }

    public int getInteger(int row, String field) {
        return ConvertLib.toInteger(getValue(row, field));
    }

    public void setInteger(int row, String field, int value) {
        setValue(row, field, value);
    }

    public boolean getBoolean(int row, String field) {
        return ConvertLib.toBoolean(getValue(row, field));
    }

    public void setBoolean(int row, String field, boolean value) {
        setValue(row, field, value);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int next = 1;

            @Override
            public boolean hasNext() {
                return next <= rows.size();
            }

            @Override
            public Integer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return next++;
            }
        };
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (type == Long.class || type == long.class) {
            return ConvertLib.toLong(value);
        } else if (type == Integer.class || type == int.class) {
            return ConvertLib.toInteger(value);
        } else if (type == Boolean.class || type == boolean.class) {
            return ConvertLib.toBoolean(value);
        } else if (type == Double.class || type == double.class) {
            return ConvertLib.toDouble(value);
        } else if (type == String.class) {
            return ConvertLib.toString(value);
        } else if (type == Date.class) {
            return value instanceof Number ? new Date(((Number) value).longValue()) : ConvertLib.toDate(value);
        }
        return value;
    }

    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject(true);
        JSONArray fieldArr = new JSONArray();
        for (SqlTableField f : fields.values()) {
            JSONArray pair = new JSONArray();
            pair.add(f.getName());
            pair.add(f.getFieldClass().getName());
            fieldArr.add(pair);
        }
        json.put("fields", fieldArr);
        json.put("rows", rows);
        return JSON.toJSONString(json);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    /**
     * Reads a table written by toJSONString; null or blank text gives null.
     */
    public static SqlTable parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        JSONObject json = JSON.parseObject(text);
        SqlTable table = new SqlTable();
        JSONArray fieldArr = json.getJSONArray("fields");
        for (int i = 0; fieldArr != null && i < fieldArr.size(); i++) {
            JSONArray pair = fieldArr.getJSONArray(i);
            Class<?> type;
            try {
                type = Class.forName(pair.getString(1));
            } catch (ClassNotFoundException e) {
                type = Object.class;
            }
            table.addField(new SqlTableField(pair.getString(0), type));
        }
        JSONArray rowArr = json.getJSONArray("rows");
        for (int i = 0; rowArr != null && i < rowArr.size(); i++) {
            int row = table.addRow();
            for (Map.Entry<String, Object> e : rowArr.getJSONObject(i).entrySet()) {
                table.setValue(row, e.getKey(), e.getValue());
            }
        }
        return table;
    }
}
