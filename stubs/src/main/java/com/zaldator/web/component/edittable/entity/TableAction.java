package com.zaldator.web.component.edittable.entity;

import com.zaldator.web.component.edittable.EditTable;

/**
 * Stand-in for the platform's TableAction: one row action on a grid.
 */
public class TableAction {

    public enum ActionType {
        addRow, addBeforeRow, delRow
    }

    private final ActionType actionType;
    private final EditTable editTable;

    public TableAction(ActionType actionType, EditTable editTable) {
        this.actionType = actionType;
        this.editTable = editTable;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public EditTable getEditTable() {
        return editTable;
    }
}
