package com.zaldator.web.component.edittable;

import com.alibaba.fastjson.JSON;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.SqlTableLib;
import com.zaldator.web.FieldLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's TableData: the grid model over one fixed SqlTable, with the
 * version-compare overlay of a grid.
 */
public class TableData extends EditTableModel {
    private static final long serialVersionUID = 1L;

    private final SqlTable table;
    private boolean showCompareData;
    private Map<String, FieldLocator> fieldCompareData = new HashMap<>();
    private SqlTable compareTable;

    public TableData(SqlTable table) {
        this.table = table;
    }

    @Override
    public SqlTable getTable() {
        return table;
    }

    /** The grid's rows as the JSON the client grid loads. */
    public Object getTableData(EditTable editTable, Map<String, Object> options) {
        return JSON.toJSONString(table);
    }

    public void setShowCompareData(boolean showCompareData) {
        this.showCompareData = showCompareData;
    }

    public Map<String, FieldLocator> getFieldCompareData() {
        return fieldCompareData;
    }

    public void setFieldCompareData(Map<String, FieldLocator> fieldCompareData) {
        this.fieldCompareData = fieldCompareData;
    }

    public void clearCompareData() {
        fieldCompareData = new HashMap<>();
        compareTable = null;
    }

    public boolean isWithCompareData() {
        return !fieldCompareData.isEmpty() || compareTable != null;
    }

    /** Adds the rows of an older version that the current one no longer has, for display. */
    public void appendVerionCompareTable(SqlTable rows) {
        if (compareTable == null) {
            compareTable = rows.genEmptyTable();
        }
        SqlTableLib.append(compareTable, rows);
    }

    public SqlTable getCompareTable() {
        return compareTable;
    }
}
