package com.zaldator.bean.view;

import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;

import java.util.Map;

import stubs.Host;

/**
 * Stand-in for the platform's DialogController: the controller of a view opened as a dialog. It
 * hands out the opener's dialog params and closes the dialog with a status and a result.
 */
public class DialogController extends ViewController {
    private static final long serialVersionUID = 1L;

    private final CawDialog dialog;

    public DialogController(CawDialog dialog) {
        this.dialog = dialog;
    }

    public Map<String, Object> getParams() {
        return dialog.getParams();
    }

    @SuppressWarnings("unchecked")
    public <T> T getParam(String name) {
        return (T) dialog.getParams().get(name);
    }

    public void closeDialog(DialogObject.DialogStatus status, Object result) {
        Host.closeDialog(this, status, result);
    }
}
