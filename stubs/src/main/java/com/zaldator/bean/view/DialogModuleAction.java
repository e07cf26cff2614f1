package com.zaldator.bean.view;

/**
 * Stand-in for the platform's DialogModuleAction: the record actions of a module shown in a
 * dialog.
 */
public class DialogModuleAction {

    public enum DialogActionType {
        read, save
    }
}
