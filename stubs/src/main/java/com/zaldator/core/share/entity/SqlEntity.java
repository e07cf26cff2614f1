package com.zaldator.core.share.entity;

import com.zaldator.core.share.data.SqlTable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's SqlEntity: one record of a module, its main table (row 1) and its
 * named sub tables.
 */
public class SqlEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String moduleType;
    private final String mainTableName;
    private final SqlTable mainData;
    private final Map<String, SqlTable> subDatas = new LinkedHashMap<>();

    public SqlEntity(String moduleType, String mainTableName, SqlTable mainData) {
        this.moduleType = moduleType;
        this.mainTableName = mainTableName;
        this.mainData = mainData;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getMainTableName() {
        return mainTableName;
    }

    public SqlTable getMainData() {
        return mainData;
    }

    public SqlTable getData(String table) {
        return mainTableName.equals(table) ? mainData : subDatas.get(table);
    }

    public Map<String, SqlTable> getSubDatas() {
        return subDatas;
    }
}
