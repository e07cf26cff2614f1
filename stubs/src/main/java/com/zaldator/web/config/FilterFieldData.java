package com.zaldator.web.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's FilterFieldData: the fields a filter editor offers.
 */
public class FilterFieldData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<FilterField> fields = new ArrayList<>();

    public void addField(FilterField field) {
        fields.add(field);
    }

    public List<FilterField> getFields() {
        return fields;
    }
}
