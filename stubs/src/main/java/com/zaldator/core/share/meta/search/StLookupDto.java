package com.zaldator.core.share.meta.search;

import java.io.Serializable;

/**
 * Stand-in for the platform's StLookupDto: one entry of a look-up, its id, code and description.
 */
public class StLookupDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String code;
    private final String desc;

    public StLookupDto(long id, String code, String desc) {
        this.id = id;
        this.code = code;
        this.desc = desc;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return id + ":" + desc;
    }
}
