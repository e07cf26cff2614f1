package com.zaldator.logging;

import stubs.Out;

/**
 * Stand-in for the platform's CawLog: the server log, printed by the host console.
 */
public class CawLog {

    public static void info(String text) {
        Out.print("log", text);
    }

    public static void error(String text) {
        Out.print("log", "ERROR " + text);
    }

    public static void logException(Throwable e) {
        Out.print("log", "ERROR " + e);
    }
}
