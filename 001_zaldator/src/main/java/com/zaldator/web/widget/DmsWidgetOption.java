package com.zaldator.web.widget;

import java.io.Serializable;

/**
 * The option of one DMS desk widget; its unique key tells the widget instances apart, and its type
 * is the widget's table type (favourite or recent).
 */
public class DmsWidgetOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields stay null until set, and nothing in this class checks the type's value.
     */
    private String ukey;
    private String type;

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
