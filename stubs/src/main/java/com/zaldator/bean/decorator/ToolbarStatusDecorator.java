package com.zaldator.bean.decorator;

import com.zaldator.bean.dto.ToolbarStatus;

/**
 * Stand-in for the platform's ToolbarStatusDecorator: a module bean that adjusts each toolbar
 * item.
 */
public interface ToolbarStatusDecorator {

    void updateToolbar(ToolbarStatus.ActionStatus status);
}
