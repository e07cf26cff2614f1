/*
 * Lets the user pick a document location and returns it to the caller. controllerInitialized
 * builds a DocManagerHelper from the request, using the numeric "id" parameter when it is given
 * and not empty, and the "path" parameter otherwise. On "save", the helper's path and id, plus the
 * extraParam received on entry, are returned and the dialog closes with OK. "cancel", or a
 * reporting dialog that closed with YES, closes it with CANCEL.
 */
package com.zaldator.bean.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.WebUtil;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject.DialogStatus;
import com.zaldator.web.docmanager.DocManagerHelper;

import java.io.Serializable;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean(name = "dmsPath")
@ViewScoped
public class DmsPathBean implements ViewListener, Serializable {
	private static final long serialVersionUID = 3239310345920934025L;

	private DocManagerHelper helper;
	/**
	 * Passed through unchanged to the close arguments; it becomes "" when absent, so the caller
	 * always receives the key.
	 */
	private String extraParam;

	@Override
	public void controllerInitialized(ViewController controller) {
		Map<String, String> requestMap = FacesUtil.getRequestParamMap();
		String myPath = requestMap.get("path");
		String id = requestMap.get("id");
		extraParam = requestMap.get("extraParam") == null ? "" : requestMap.get("extraParam");

		// When both id and path are given, the id wins and path is ignored.
		if (id != null && !id.isEmpty()) {
			helper = new DocManagerHelper(ConvertLib.toLong(id));
		} else {
			helper = new DocManagerHelper(myPath);
		}
	}

	@Override
	public void actionPerformed(ViewActionEvent vae) {
		final String command = vae.getActionCommand();

		DialogController controller = (DialogController) WebUtil.getViewController();

		if (StringLib.isEqual(command, "save")) {
			JSONObject closeArgs = new JSONObject();
			// Path and id are read from the helper at save time, not at initialization.
			closeArgs.put("path", helper.getPath());
			closeArgs.put("id", helper.getId());
			closeArgs.put("extraParam", extraParam);
			controller.closeDialog(DialogStatus.OK, closeArgs);
		} else if (StringLib.isEqual(command, "cancel")) {
			controller.closeDialog(DialogStatus.CANCEL, null);
		}
	}

	@Override
	public void dialogCallback(ViewActionEvent vae) {
		CawDialog dialog = (CawDialog) vae.getSource();
		DialogStatus status = dialog.getCloseStatus();

		if (DialogStatus.YES.equals(status)) {
			DialogController controller = (DialogController) WebUtil.getViewController();
			controller.closeDialog(DialogStatus.CANCEL, null);
		}
	}

	@Override
	public boolean validateValue(ValidateEvent ve) {
		return true;
	}

	@Override
	public void valueChange(ValueChangeEvent vce) {
	}

	public DocManagerHelper getHelper() {
		return helper;
	}

	public void setHelper(DocManagerHelper helper) {
		this.helper = helper;
	}

}
