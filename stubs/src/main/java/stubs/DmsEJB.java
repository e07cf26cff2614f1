package stubs;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.localinterface.DmsLocal;

/**
 * Part of the backend stand-in: the document manager's EJB ("mac_dms/DmsEJB").
 */
public class DmsEJB implements DmsLocal {

    @Override
    public JSONObject checkReadOnlyJson(String id) {
        return DmsDocService.checkReadOnly(id);
    }

    @Override
    public void addModuleAttachment(String moduleType) {
        DmsAdminService.fileAttachments(moduleType);
    }
}
