package com.zaldator.bean.view;

import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;

import java.io.Serializable;

/**
 * Stand-in for the platform's ViewBean: the base of a view's bean. The platform hands it its
 * controller and then calls initialized(); the event hooks do nothing by default.
 */
public class ViewBean implements ViewListener, Serializable {
    private static final long serialVersionUID = 1L;

    protected ViewController controller;

    @Override
    public void controllerInitialized(ViewController controller) {
        this.controller = controller;
        initialized();
    }

    protected void initialized() {
    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
    }

    @Override
    public void valueChange(ValueChangeEvent vce) {
    }

    @Override
    public void dialogCallback(ViewActionEvent vae) {
    }

    @Override
    public boolean validateValue(ValidateEvent ve) {
        return true;
    }

    public DialogController getDialogController() {
        return (DialogController) controller;
    }
}
