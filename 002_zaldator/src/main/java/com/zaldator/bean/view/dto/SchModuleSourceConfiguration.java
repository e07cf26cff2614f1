package com.zaldator.bean.view.dto;

import java.io.Serializable;

/**
 * A module source chosen on the shared calendar's timeline.
 */
public class SchModuleSourceConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
}
