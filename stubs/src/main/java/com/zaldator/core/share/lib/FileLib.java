package com.zaldator.core.share.lib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the platform's FileLib: download tokens, file-name checks and files.
 */
public class FileLib {
    private static final String TOKEN_SECRET = CawLib.getUqKey();

    /**
     * A token that only this server run can produce for the given id list.
     */
    public static String encodeToken(String id) {
        return sha256(TOKEN_SECRET + ":" + id).substring(0, 32);
    }

    /**
     * A name is valid when it is not blank, has none of \ / : * ? " < > | and, with its
     * extension, fits in 255 characters.
     */
    public static boolean isValidName(String name, String extension) {
        if (name == null || name.trim().isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) {
            return false;
        }
        int length = name.length() + (extension == null || extension.isEmpty() ? 0 : extension.length() + 1);
        return length <= 255;
    }

    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    public static File createJavaFile(String path) {
        return new File(path);
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
