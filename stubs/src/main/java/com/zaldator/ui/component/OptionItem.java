package com.zaldator.ui.component;

/**
 * Stand-in for the platform's ui OptionItem: one option of a combo box.
 */
public interface OptionItem {

    Object getValue();

    String getLabel();
}
