package com.zaldator.core.share.meta.dd;

import java.io.Serializable;

/**
 * Stand-in for the platform's DdColumn: a column of the data dictionary.
 */
public class DdColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Class<?> fieldClass;
    private final String mess;
    private final String defPattern;
    private final boolean buildin;
    private final boolean sys;

    public DdColumn(String name, Class<?> fieldClass, String mess, String defPattern, boolean buildin, boolean sys) {
        this.name = name;
        this.fieldClass = fieldClass;
        this.mess = mess;
        this.defPattern = defPattern;
        this.buildin = buildin;
        this.sys = sys;
    }

    public String getName() {
        return name;
    }

    public Class<?> getFieldClass() {
        return fieldClass;
    }

    public String getMess() {
        return mess;
    }

    public String getDefPattern() {
        return defPattern;
    }

    public boolean isBuildin() {
        return buildin;
    }

    public boolean isSys() {
        return sys;
    }
}
