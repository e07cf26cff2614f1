package com.zaldator.core.share.message;

import java.io.Serializable;

/**
 * Stand-in for the platform's CheckMsg: one error of a failed call, as a code and its text.
 */
public class CheckMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    private String info;
    private String info_desc;

    public CheckMsg() {
    }

    public CheckMsg(String info, String infoDesc) {
        this.info = info;
        this.info_desc = infoDesc;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo_desc() {
        return info_desc;
    }

    public void setInfo_desc(String infoDesc) {
        this.info_desc = infoDesc;
    }
}
