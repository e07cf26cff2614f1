package com.zaldator.core.share.meta.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's SearchFormatSrc: the condition fields a look-up offers.
 */
public class SearchFormatSrc implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<SearchField> condFields = new ArrayList<>();

    public List<SearchField> getCondFields() {
        return condFields;
    }
}
