package com.zaldator.bean.decorator;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.web.ViewActionEvent;

/**
 * Stand-in for the platform's AttachmentDecorator: lets a module decorate the attachment list of
 * its records. isCellEditable answers -1 for no opinion, 0 read-only, 1 editable.
 */
public interface AttachmentDecorator {

    int isCellEditable(SqlTable attachTable, int rowIndex, String columnName, boolean isAttachUpd, boolean isVersionCompare);

    void updateTableFields(SqlTable attachTable);

    void actionPerformed(SqlTable attachTable, ViewActionEvent vae);
}
