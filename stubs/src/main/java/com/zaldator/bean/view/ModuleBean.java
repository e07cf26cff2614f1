package com.zaldator.bean.view;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.component.edittable.EditTableModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's ModuleBean: the bean of a module view, whose ModuleController holds
 * the current record. The record hooks are called by the controller around create, read, refresh,
 * save, draft save and delete.
 */
public class ModuleBean extends ViewBean {
    private static final long serialVersionUID = 1L;

    private final Map<String, EditTableModel> tableModels = new HashMap<>();

    public ModuleController getModuleController() {
        return (ModuleController) controller;
    }

    public SqlEntity getEntity() {
        return controller instanceof ModuleController ? ((ModuleController) controller).getEntity() : null;
    }

    public SqlTable getMainData() {
        return getEntity() == null ? null : getEntity().getMainData();
    }

    /**
     * The grid model of a sub table of the module; it always shows that table of the current
     * record. Null when the module has no such sub table.
     */
    public EditTableModel getTableModel(final String tableName) {
        if (!tableModels.containsKey(tableName) && getModuleController() != null
                && getModuleController().hasSubTable(tableName)) {
            tableModels.put(tableName, new EditTableModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public SqlTable getTable() {
                    return getEntity() == null ? null : getEntity().getData(tableName);
                }
            });
        }
        return tableModels.get(tableName);
    }

    public void afterCreated(ModuleAction action) {
    }

    public void afterRead(ModuleAction action) {
    }

    public void afterRefresh(ModuleAction action) {
    }

    protected boolean beforeSaveAction(ModuleAction action) {
        return true;
    }

    public void beforeSave(ModuleAction action) {
    }

    public void beforeSaveDraft(ModuleAction action) {
    }

    protected boolean beforeDeleteAction(ModuleAction action) {
        return true;
    }

    public void lookupParameter(LookupDecorateEvent event) {
    }

    public void lookupData(LookupDecorateEvent event) {
    }
}
