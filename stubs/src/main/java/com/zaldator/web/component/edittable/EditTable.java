package com.zaldator.web.component.edittable;

import javax.faces.component.UIOutput;

/**
 * Stand-in for the platform's EditTable: the grid component, carrying what the user's last action
 * on it was (cell row and row id, column, command, the index of an added row).
 */
public class EditTable extends UIOutput {
    private String tableName;
    private int cellRow;
    private String cellColumnName;
    private String actionCommand;
    private int newIndex;
    private EditTableModel model;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getCellRow() {
        return cellRow;
    }

    public void setCellRow(int cellRow) {
        this.cellRow = cellRow;
    }

    /** The client's row id, which is the row number as text. */
    public String getCellRowid() {
        return String.valueOf(cellRow);
    }

    public String getCellColumnName() {
        return cellColumnName;
    }

    public void setCellColumnName(String cellColumnName) {
        this.cellColumnName = cellColumnName;
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public int getNewIndex() {
        return newIndex;
    }

    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }

    public EditTableModel getModel() {
        return model;
    }

    public void setModel(EditTableModel model) {
        this.model = model;
    }
}
