package com.zaldator.bean.view.module;

import com.zaldator.bean.view.DialogModuleAction;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.entity.SqlEntity;

import stubs.Out;
import stubs.Records;

/**
 * Stand-in for the platform's DialogModuleBaseBean: a module record shown and saved inside a
 * dialog. The bean names the module and record, then reads and saves through the record store
 * with the before and after hooks.
 */
public class DialogModuleBaseBean extends ViewBean {
    private static final long serialVersionUID = 1L;

    private String module;
    private String menuCode;
    private long id;
    private SqlEntity entity;

    public void setModule(String module) {
        this.module = module;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public SqlEntity getEntity() {
        return entity;
    }

    public void beforeAction(DialogModuleAction.DialogActionType action) {
    }

    public void afterAction(DialogModuleAction.DialogActionType action) {
    }

    public boolean readRecordAction() {
        beforeAction(DialogModuleAction.DialogActionType.read);
        entity = Records.read(module, id);
        if (entity == null) {
            Out.print("message", "ERROR record " + module + " " + id + " not found");
            return false;
        }
        afterAction(DialogModuleAction.DialogActionType.read);
        return true;
    }

    public boolean saveRecordAction() {
        beforeAction(DialogModuleAction.DialogActionType.save);
        id = Records.save(entity);
        Out.print("save", module + " id=" + id + " version=" + Records.versionCount(module, id));
        entity = Records.read(module, id);
        afterAction(DialogModuleAction.DialogActionType.save);
        return true;
    }
}
