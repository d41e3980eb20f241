package com.zalvarel.lutil.util;

/**
 * One stopwatch for the whole app.
 */
public class SuperTimer {

    private static long startTime = System.currentTimeMillis();

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * @return the whole seconds since the last start()
     */
    public static int stop() {
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }
}
