package com.zaldator;

import java.io.Serializable;

/**
 * Stand-in for the platform's UserDto: a user of the platform.
 */
public class UserDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long uid;
    private final String usercode;
    private final String username;
    private final String lang;

    public UserDto(long uid, String usercode, String username, String lang) {
        this.uid = uid;
        this.usercode = usercode;
        this.username = username;
        this.lang = lang;
    }

    public long getUid() {
        return uid;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getUsername() {
        return username;
    }

    public String getLang() {
        return lang;
    }
}
