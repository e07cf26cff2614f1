package com.zaldator.core.share.meta.search;

import java.io.Serializable;

/**
 * Stand-in for the platform's FormatCond: one search condition, a field, an operator (= when
 * none) and a value.
 */
public class FormatCond implements Serializable {
    private static final long serialVersionUID = 1L;

    private String leftField;
    private String operator;
    private String rightField;

    public String getLeftField() {
        return leftField;
    }

    public void setLeftField(String leftField) {
        this.leftField = leftField;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getRightField() {
        return rightField;
    }

    public void setRightField(String rightField) {
        this.rightField = rightField;
    }

    @Override
    public String toString() {
        return leftField + " " + (operator == null ? "=" : operator) + " " + rightField;
    }
}
