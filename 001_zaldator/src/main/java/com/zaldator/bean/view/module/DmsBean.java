/*
 * Backs a document-manager view by creating a DocManagerHelper at initialization, whose id comes
 * from the request parameter "id" or is 1 when that parameter is absent or empty. The value-change
 * and action handlers only delegate to the base bean.
 */
package com.zaldator.bean.view.module;

import com.zaldator.bean.view.ModuleBean;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.docmanager.DocManagerHelper;

import java.io.Serializable;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean(name = "dms")
@ViewScoped
public class DmsBean extends ModuleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private DocManagerHelper helper;

    @Override
    protected void initialized() {
        super.initialized();
        final Map<String, String> requestMap = FacesUtil.getRequestParamMap();
        helper = new DocManagerHelper();
        if (requestMap.containsKey("id") && !requestMap.get("id").isEmpty()) {
            // replace removes every "f", not only a leading one, before conversion; for example
            // "f42" becomes "42" and then 42.
            helper.setId(ConvertLib.toLong(requestMap.get("id").replace("f", "")));
        } else {
            helper.setId(1L);
        }
    }

    @Override
    public void valueChange(final ValueChangeEvent vce) {
        super.valueChange(vce);
    }

    @Override
    public void actionPerformed(final ViewActionEvent vae) {
        super.actionPerformed(vae);
    }

    public DocManagerHelper getHelper() {
        return helper;
    }

    public void setHelper(DocManagerHelper helper) {
        this.helper = helper;
    }

}
