package com.zaldator.bean.view;

import com.zaldator.web.config.DialogObject;

/**
 * Stand-in for the platform's DialogViewListener: a dialog bean that may veto its own closing.
 */
public interface DialogViewListener {

    boolean beforeClose(DialogObject returnObject);
}
