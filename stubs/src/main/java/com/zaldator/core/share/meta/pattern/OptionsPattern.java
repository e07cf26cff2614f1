package com.zaldator.core.share.meta.pattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's OptionsPattern: a pattern of type options with its items.
 */
public class OptionsPattern extends CawPattern {
    private static final long serialVersionUID = 1L;

    private final List<OptionItem> items = new ArrayList<>();

    public OptionsPattern(String code) {
        super(code, "options");
    }

    public List<OptionItem> getItems() {
        return items;
    }
}
