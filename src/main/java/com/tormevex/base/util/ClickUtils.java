/*
 * Debounces clicks with a single static timestamp that all callers share. The isFastDoubleClick
 * variants return true when called within the window after the last recorded click; otherwise they
 * record the current time. A true result leaves the timestamp unchanged, so the window is measured
 * from the last accepted click.
 */
package com.tormevex.base.util;

public class ClickUtils {

    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // For example, last click at 1000 ms and now 1300 ms gives 300 < 500, which is true. A
        // zero or negative difference counts as not fast, and the time is recorded.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // Only checks against the last recorded click; does not record a new one
    public static boolean isFastClick(int millisecond) {
        long timeD = System.currentTimeMillis() - lastClickTime;
        return 0 < timeD && timeD < millisecond;
    }

    public static boolean isFastDoubleClick(int millisecond) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < millisecond) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void refreshLastClickTime() {
        lastClickTime = System.currentTimeMillis();
    }
}
