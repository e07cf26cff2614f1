package com.zaldator.web.component.edittable.interfaces;

import com.zaldator.ui.component.OptionItem;
import com.zaldator.web.component.edittable.entity.TableAction;

import java.util.List;

/**
 * Stand-in for the platform's TableActionListener: hears a grid's row actions and decides which
 * cells are editable and which options a combo cell offers.
 */
public interface TableActionListener {

    default boolean beforeAction(TableAction action) {
        return true;
    }

    default void afterAction(TableAction action) {
    }

    default boolean isCellEditable(String tableName, int rowIndex, String columnName) {
        return true;
    }

    default List<OptionItem> getComboOption(String tableName, int rowIndex, String columnName) {
        return null;
    }
}
