package com.zaldator.web.widget;

import java.io.Serializable;

/**
 * The option of one DMS desk widget; its unique key tells the widget instances apart.
 */
public class DmsWidgetOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ukey;

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }
}
