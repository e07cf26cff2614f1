package com.zaldator.core.share.localinterface;

import com.alibaba.fastjson.JSONObject;

/**
 * The local interface of the document manager's EJB, looked up as "mac_dms/DmsEJB".
 */
public interface DmsLocal {

    /**
     * The current user's rights on a document: canWrite, canDel and hasDocChange (a pending
     * change of the document).
     */
    JSONObject checkReadOnlyJson(String id);

    /** Files the attachments of a module's records into its document-manager folder. */
    void addModuleAttachment(String moduleType);
}
