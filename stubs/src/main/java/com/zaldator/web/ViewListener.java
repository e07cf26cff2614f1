package com.zaldator.web;

import com.zaldator.bean.view.ViewController;

/**
 * Stand-in for the platform's ViewListener: what a view's bean hears from the platform.
 */
public interface ViewListener {

    void controllerInitialized(ViewController controller);

    void actionPerformed(ViewActionEvent vae);

    void dialogCallback(ViewActionEvent vae);

    boolean validateValue(ValidateEvent ve);

    void valueChange(ValueChangeEvent vce);
}
