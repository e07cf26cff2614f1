package stubs;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.localinterface.DmsLocal;

/**
 * Part of the backend stand-in: the document manager's EJB ("mac_dms/DmsEJB").
 */
public class DmsEJB implements DmsLocal {

    @Override
    public JSONObject checkReadOnlyJson(String id) {
        throw new UnsupportedOperationException("not written yet: DmsEJB.checkReadOnlyJson");
    }

    @Override
    public void addModuleAttachment(String moduleType) {
        DmsAdminService.fileAttachments(moduleType);
    }
}
