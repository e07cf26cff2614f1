package com.zaldator.core.share.meta.pattern;

import java.io.Serializable;

/**
 * Stand-in for the platform's CawPattern: the input pattern of a column; its type is one of text,
 * number, boolean, date, lookup and options.
 */
public class CawPattern implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String type;

    public CawPattern(String code, String type) {
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
