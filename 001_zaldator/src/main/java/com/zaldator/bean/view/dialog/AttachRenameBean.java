/*
 * Backs a dialog that takes a folder rename and an attachment table from its opener and hands them
 * back when the user confirms. initialized reads folderName, newFolderName and resultTable from
 * the DialogController params and wraps the table in TableData for the page. It also sets two
 * flags that tell the page which parts to offer: renameFolder when a new folder name was passed,
 * and renameAttach when the table has rows. actionPerformed closes the dialog with YES and a JSON
 * result, or with NO and no result.
 */
package com.zaldator.bean.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.DialogViewListener;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.component.edittable.TableData;
import com.zaldator.web.config.DialogObject;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean(name = "attachRename")
@ViewScoped
public class AttachRenameBean extends ViewBean implements DialogViewListener {
    private static final long serialVersionUID = -3285109901443660219L;

    private String folderName = "";
    private String newFolderName = "";
    private SqlTable attachTable = null;
    private TableData attachData = null;
    private boolean renameFolder = false;
    private boolean renameAttach = false;

    /**
     * Never vetoes closing, whatever object is returned.
     */
    @Override
    public boolean beforeClose(DialogObject returnObject) {
        return true;
    }

    public DialogController getDialogController() {
        return (DialogController) controller;
    }

    @Override
    protected void initialized() {
        super.initialized();
        setFolderName(ConvertLib.toString(getDialogController().getParams().get("folderName")));
        setNewFolderName(ConvertLib.toString(getDialogController().getParams().get("newFolderName")));

        // A missing or non-SqlTable value falls back to an empty table, because instanceof is
        // false for null. So attachTable is never null after this step, and in that case
        // renameAttach ends up false.
        if (getDialogController().getParams().get("resultTable") instanceof SqlTable) {
            attachTable = (SqlTable) getDialogController().getParams().get("resultTable");
        } else {
            attachTable = new SqlTable();
        }

        attachData = new TableData(attachTable);
        setRenameFolder(newFolderName != null && !newFolderName.isEmpty());
        setRenameAttach(attachTable != null && attachTable.size() > 0);
    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
        super.actionPerformed(vae);
        final String actionCommand = vae.getActionCommand();
        // Any action command other than yes or no is ignored here once the superclass has handled
        // it.
        if ("yes".equals(actionCommand)) {
            JSONObject json = new JSONObject();
            json.put("newFolderName", getNewFolderName());
            // The table is stored as a JSON string, so the receiver reads resultTable as text and
            // must parse it again.
            json.put("resultTable", JSON.toJSONString(attachTable));
            ((DialogController) controller).closeDialog(DialogObject.DialogStatus.YES, json);
        } else if ("no".equals(actionCommand)) {
            ((DialogController) controller).closeDialog(DialogObject.DialogStatus.NO, null);
        }
    }

    /**
     * getter and setter
     */
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getNewFolderName() {
        return newFolderName;
    }

    public void setNewFolderName(String newFolderName) {
        this.newFolderName = newFolderName;
    }

    public TableData getAttachData() {
        return attachData;
    }

    public void setAttachData(TableData attachData) {
        this.attachData = attachData;
    }

    public boolean isRenameFolder() {
        return renameFolder;
    }

    public void setRenameFolder(boolean renameFolder) {
        this.renameFolder = renameFolder;
    }

    public boolean isRenameAttach() {
        return renameAttach;
    }

    public void setRenameAttach(boolean renameAttach) {
        this.renameAttach = renameAttach;
    }

}
