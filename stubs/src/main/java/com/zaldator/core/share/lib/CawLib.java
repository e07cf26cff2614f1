package com.zaldator.core.share.lib;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the platform's CawLib: unique keys and the server's work folder, which is the
 * "zaldator.work" system property or target/work.
 */
public class CawLib {

    public static String getUqKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getPath_Jboss() {
        return new File(System.getProperty("zaldator.work", "target/work")).getAbsolutePath();
    }
}
