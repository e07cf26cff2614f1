/*
 * Adds a goDms column to an attachment table that links each attachment to its DMS location.
 * updateTableFields fills each row's path column from its pid. isCellEditable then enables the
 * goDms cell only for rows whose path is non-empty. actionPerformed opens the dms frame for the
 * clicked row's pid.
 */
package com.zaldator.bean.view.dialog;

import com.zaldator.bean.decorator.AttachmentDecorator;
import com.zaldator.bean.view.DialogViewListener;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.docmanager.DocManagerHelper;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * The bean is implements to control the behaviour of the attachment extension
 *
 */

@ManagedBean(name = "attachmentExt")
@ViewScoped
public class AttachmentExtBean extends ViewBean implements DialogViewListener, AttachmentDecorator {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean beforeClose(DialogObject returnObject) {
        return true;
    }

    /**
     * Returns 1 or 0 for the goDms column, depending on whether path is filled, and -1 for every
     * other column.
     */
    @Override
    public int isCellEditable(SqlTable attachTable, int rowIndex, String columnName, boolean isAttachUpd, boolean isVersionCompare) {
        if (columnName.equals("goDms")) {
            return attachTable.getString(rowIndex, "path").isEmpty() ? 0 : 1;
        }

        return -1;
    }

    @Override
    public void updateTableFields(SqlTable attachTable) {
        // Caches paths by pid for this call, so each distinct pid is looked up once. For example,
        // rows with pid 5, 5 and 0 cause a single getPath(5) call, and the last row gets an empty
        // path.
        Map<Long, String> pathMap = new HashMap<Long, String>();
        for (int i : attachTable) {
            if (attachTable.getLong(i, "pid") > 0) {
                if (pathMap.containsKey(attachTable.getLong(i, "pid"))) {
                    attachTable.setString(i, "path", pathMap.get(attachTable.getLong(i, "pid")));
                } else {
                    String path = DocManagerHelper.getPath(attachTable.getLong(i, "pid"));
                    pathMap.put(attachTable.getLong(i, "pid"), path);
                    attachTable.setString(i, "path", path);
                }
            } else {
                attachTable.setString(i, "path", "");
            }
        }
    }

    @Override
    public void actionPerformed(SqlTable attachTable, ViewActionEvent vae) {
        final String actionCommand = vae.getActionCommand();
        if ("goDms".equals(actionCommand)) {
            // The row is read from the EditTable that fired the event, so the cast assumes that
            // component is the source.
            final int rowIndex = ((EditTable) vae.getComponent()).getCellRow();
            if (rowIndex > 0) {
                final Long pid = attachTable.getLong(rowIndex, "pid");
                HashMap<String, Object> idMap = new HashMap<>();
                idMap.put("id", pid);
                WebUtil.openFrame("dms", idMap);
            }
        }
    }

}
