package com.zaldator.core.share.data;

import java.io.Serializable;

/**
 * Stand-in for the platform's SqlTableField: a named, typed column of a SqlTable.
 */
public class SqlTableField implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Class<?> fieldClass;

    public SqlTableField(String name, Class<?> fieldClass) {
        this.name = name;
        this.fieldClass = fieldClass == null ? Object.class : fieldClass;
    }

    public String getName() {
        return name;
    }

    public Class<?> getFieldClass() {
        return fieldClass;
    }
}
