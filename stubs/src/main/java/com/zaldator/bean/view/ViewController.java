package com.zaldator.bean.view;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's ViewController: the controller of one view, holding the view
 * variables that its page reads.
 */
public class ViewController implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> variables = new LinkedHashMap<>();

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public Map<String, Object> getVariables() {
        return variables;
    }
}
