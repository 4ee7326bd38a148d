package com.tormevex.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文本都按本机时区。
 */
public class TimeUtil {
    public static final long oneDayTime = 24 * 60 * 60 * 1000L;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    // 2024-03-05
    public static String getDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    // 2024-03-05 08:30
    public static String getDateStr(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    // 当月第几天：05
    public static String getDayDate(long time) {
        return format("dd", time);
    }

    public static String getToday() {
        return getDate(System.currentTimeMillis());
    }

    // {"2024", "03", "05"}
    public static String[] getTodayStr() {
        return getToday().split("-");
    }

    /**
     * 那一天的最后一毫秒（23:59:59.999）。
     */
    public static long getDateEndTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * 剩余时长：90000 毫秒为 "01:30"，满一小时为 "01:00:00"。
     */
    public static String getLeftTime(int millis) {
        int seconds = millis / 1000;
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s) : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    public static boolean isTheDay(Date date, Date day) {
        return getDate(date.getTime()).equals(getDate(day.getTime()));
    }

    public static boolean isTheDay(long time, Date day) {
        return isTheDay(new Date(time), day);
    }
}
