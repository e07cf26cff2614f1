package com.zaldator.bean.view;

import com.zaldator.bean.CawBeanUtil;
import com.zaldator.core.share.dto.draft.DraftDto;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.status.DeletedStatus;

import stubs.Out;
import stubs.Records;

/**
 * Stand-in for the platform's ModuleController: the controller of a module view. It holds the
 * current record of the module and runs create, read, refresh, save, draft save and delete
 * through the bean's hooks and the record store.
 */
public class ModuleController extends ViewController {
    private static final long serialVersionUID = 1L;

    private final ModuleBean bean;
    private final String module;
    private final String menuCode;
    private SqlEntity entity;

    public ModuleController(ModuleBean bean, String module, String menuCode) {
        this.bean = bean;
        this.module = module;
        this.menuCode = menuCode;
    }

    public String getModule() {
        return module;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public long getBeId() {
        return 0;
    }

    public long getId() {
        return entity == null ? 0 : entity.getMainData().getLong(1, "id");
    }

    public SqlEntity getEntity() {
        return entity;
    }

    public boolean hasSubTable(String table) {
        return CawGlobal.getModule(module).getTable().containsKey(table)
                && !table.equals(CawGlobal.getModule(module).getMainTable());
    }

    public void create() {
        entity = Records.create(module);
        setVariable("statusContent", null);
        bean.afterCreated(action(ModuleAction.ActionType.create, true));
    }

    /** Reads a stored record; when there is none the user is told and gets a new record. */
    public void read(long id) {
        SqlEntity found = Records.read(module, id);
        if (found == null) {
            Out.print("message", "ERROR record " + module + " " + id + " not found");
            create();
            return;
        }
        entity = found;
        setVariable("statusContent", Records.isDeleted(module, id) ? new DeletedStatus() : null);
        bean.afterRead(action(ModuleAction.ActionType.read, true));
    }

    public void refresh() {
        entity = Records.read(module, getId());
        bean.afterRefresh(action(ModuleAction.ActionType.refresh, entity != null));
    }

    /**
     * Runs beforeSaveAction and beforeSave, stores the record with its sub tables (keeping the
     * stored version for a later compare), then reads it back.
     */
    public boolean save() {
        ModuleAction action = action(ModuleAction.ActionType.save, true);
        for (String key : CawBeanUtil.getActionParamKeys(ModuleAction.ActionType.save)) {
            action.setData(key, FacesUtil.getRequestParamMap().get(key));
        }
        if (!bean.beforeSaveAction(action)) {
            Out.print("save", "cancelled");
            return false;
        }
        bean.beforeSave(action);
        long id = Records.save(entity);
        Out.print("save", module + " id=" + id + " version=" + Records.versionCount(module, id));
        entity = Records.read(module, id);
        bean.afterRefresh(action(ModuleAction.ActionType.refresh, true));
        return true;
    }

    public void saveDraft() {
        ModuleAction action = action(ModuleAction.ActionType.saveAsDraft, true);
        DraftDto draft = new DraftDto();
        action.setData("com.zaldator.draft.draftDto", draft);
        bean.beforeSaveDraft(action);
        Out.print("draft", String.valueOf(action.getData("com.zaldator.draft.draftDto")));
    }

    public boolean delete() {
        if (!bean.beforeDeleteAction(action(ModuleAction.ActionType.delete, true))) {
            Out.print("delete", "refused");
            return false;
        }
        Records.delete(module, getId());
        Out.print("delete", module + " id=" + getId());
        read(getId());
        return true;
    }

    private ModuleAction action(ModuleAction.ActionType type, boolean status) {
        ModuleAction action = new ModuleAction(type);
        action.setData(ModuleAction.ActionParam.status, status);
        action.setData(ModuleAction.ActionParam.entity, entity);
        return action;
    }
}
