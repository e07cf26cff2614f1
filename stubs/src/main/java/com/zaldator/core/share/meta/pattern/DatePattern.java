package com.zaldator.core.share.meta.pattern;

/**
 * Stand-in for the platform's DatePattern: a pattern of type date.
 */
public class DatePattern extends CawPattern {
    private static final long serialVersionUID = 1L;

    public DatePattern(String code) {
        super(code, "date");
    }
}
