package com.zaldator.web.component.edittable;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.ui.component.OptionItem;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's EditTableModel: the model of a grid over a SqlTable. Row actions go
 * through its listeners, which may veto them and hear them afterwards.
 */
public abstract class EditTableModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<TableActionListener> listeners = new ArrayList<>();

    public abstract SqlTable getTable();

    public void addListener(TableActionListener listener) {
        listeners.add(listener);
    }

    public int getRowIndex(String rowid) {
        return ConvertLib.toInteger(rowid);
    }

    /**
     * Adds a row (at the end, or before the grid's cell row) or deletes the cell row, unless a
     * listener vetoes it; true when the action was done.
     */
    public boolean triggerTableEvent(EditTable table, TableAction.ActionType type) {
        TableAction action = new TableAction(type, table);
        for (TableActionListener listener : new ArrayList<>(listeners)) {
            if (!listener.beforeAction(action)) {
                return false;
            }
        }
        SqlTable data = getTable();
        if (type == TableAction.ActionType.addRow) {
            table.setNewIndex(data.addRow());
        } else if (type == TableAction.ActionType.addBeforeRow) {
            table.setNewIndex(data.addRow(Math.max(1, Math.min(table.getCellRow(), data.size() + 1))));
        } else if (table.getCellRow() >= 1 && table.getCellRow() <= data.size()) {
            data.removeRow(table.getCellRow());
        } else {
            return false;
        }
        for (TableActionListener listener : new ArrayList<>(listeners)) {
            listener.afterAction(action);
        }
        return true;
    }

    /** A cell is editable unless a listener says otherwise. */
    public boolean isCellEditable(String tableName, int rowIndex, String columnName) {
        for (TableActionListener listener : listeners) {
            if (!listener.isCellEditable(tableName, rowIndex, columnName)) {
                return false;
            }
        }
        return true;
    }

    /** The options of the first listener that offers some, or null for the column's defaults. */
    public List<OptionItem> getComboOption(String tableName, int rowIndex, String columnName) {
        for (TableActionListener listener : listeners) {
            List<OptionItem> options = listener.getComboOption(tableName, rowIndex, columnName);
            if (options != null) {
                return options;
            }
        }
        return null;
    }
}
