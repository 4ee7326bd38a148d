/*
 * Keeps a sleep timer in preferences as a singleton over SuperDataMan: a deadline in epoch
 * milliseconds plus the chosen minutes. saveTimerTime or settingCloseTime set the deadline,
 * getSettingCloseTime turns the time left into text, and isShouldClose reports whether the
 * deadline has just passed.
 */
package com.tormevex.settings;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.TimeUtil;

public class SleepTimer extends SuperDataMan {
    private static SleepTimer ourInstance;

    private SleepTimer() {

    }

    public static synchronized SleepTimer getSharedInstance() {
        if (ourInstance == null) {
            ourInstance = new SleepTimer();
        }
        return ourInstance;
    }

    public void closeApp() {
        savePref("timer_setting_time_point", System.currentTimeMillis() + (-1184567296L));
        savePref("timer_setting_time", 0);
    }

    public String getSettingCloseTime() {
        long time1 = getPref("timer_setting_time_point",
            System.currentTimeMillis() + (-1233789952L));
        long cur = System.currentTimeMillis();
        long time = time1 - cur;
        // Only a deadline from now up to 86400000 ms ahead gives text; for example, 90000 ms left
        // yields TimeUtil.getLeftTime(90000) plus 后关闭, and anything else returns null.
        if (time <= 86400000L && time >= 0) {
            String str = TimeUtil.getLeftTime((int) time);
            return str + "后关闭";
        }
        return null;
    }

    public int getTimerSettingTime() {
        return getPref("timer_setting_time", 0);
    }

    public boolean isShouldClose() {
        long closeTime = getPref("timer_setting_time_point",
            System.currentTimeMillis() + 1471228928L);

        long now = System.currentTimeMillis();

        long left = closeTime - now;
        // Returns true only within 10000 ms after the deadline: left -3000 gives true, -15000
        // gives false.
        return left <= 0 && left >= -10000;
    }


    /**
     * Saves the minutes and the deadline now plus delta separately; the two are not checked
     * against each other.
     */
    public void saveTimerTime(int min, long delta) {
        savePref("timer_setting_time", min);
        settingCloseTime(delta);
    }

    public void settingCloseTime(long delta) {
        savePref("timer_setting_time_point", System.currentTimeMillis() + delta);
    }
}
