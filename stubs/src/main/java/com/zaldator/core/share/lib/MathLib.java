package com.zaldator.core.share.lib;

import java.util.Random;

/**
 * Stand-in for the platform's MathLib: random test values.
 */
public class MathLib {
    private static final Random RANDOM = new Random();

    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    public static boolean nextBoolean() {
        return RANDOM.nextBoolean();
    }
}
