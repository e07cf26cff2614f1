package com.zaldator.core.share.lib;

/**
 * Stand-in for the platform's EncryptLib: attachment passwords are kept as SHA-256 hex digests.
 */
public class EncryptLib {

    public static String encodeAttachPwd(String plain) {
        return plain == null || plain.isEmpty() ? "" : FileLib.sha256(plain);
    }
}
