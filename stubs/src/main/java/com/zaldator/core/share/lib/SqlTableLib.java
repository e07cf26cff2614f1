package com.zaldator.core.share.lib;

import com.zaldator.core.share.data.SqlTable;

/**
 * Stand-in for the platform's SqlTableLib.
 */
public class SqlTableLib {

    /**
     * Appends the rows of source to target, adding the source columns target lacks.
     */
    public static void append(SqlTable target, SqlTable source) {
        for (String name : source.getFieldsName()) {
            target.addField(source.getField(name));
        }
        for (int i : source) {
            int row = target.addRow();
            for (String name : source.getFieldsName()) {
                target.setValue(row, name, source.getValue(i, name));
            }
        }
    }
}
