package com.zaldator.bean.view.widget;

/**
 * Stand-in for the platform's WidgetOptionBean: the bean of a desk widget's option dialog,
 * exposing the option object it edits.
 */
public interface WidgetOptionBean {

    String getApp();

    String getName();

    Object getOption();

    void setOption(Object option);
}
