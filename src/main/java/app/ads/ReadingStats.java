/*
 * Keeps per-user reading statistics in preferences and uses them to decide when reading limits and
 * reward-video prompts apply. Read chapters, today's books and today's chapters are each stored as
 * one comma-terminated string such as "a,b,", and the count and lookup methods strip the final
 * comma and split on commas. Call resetIfNewDay before reading the daily values so they are
 * cleared and the active-day count is bumped once per calendar day. Keys stored in these lists
 * must not contain commas, or parsing will split them apart.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;

import java.util.Arrays;
import java.util.Calendar;

public class ReadingStats {

    /**
     * Appends to the all-time chapter list only if the key is not already there, so the list holds
     * no duplicates; unlike recordTodayChapter, an empty key is not skipped.
     */
    public static void recordChapterRead(String chapterKey) {
        if (isChapterRecorded(chapterKey)) return;

        String existing = SuperDataMan.getPref(UserConfig.product + "_browser_book_chapter", "");
        existing = existing + chapterKey + ",";
        SuperDataMan.savePref(UserConfig.product + "_browser_book_chapter", existing);
    }

    public static boolean isReadLimitReached() {
        return isLimitReached();
    }

    /**
     * The saved day defaults to 0, which no DAY_OF_YEAR value (1 to 366) equals, so the first call
     * always resets and counts an active day. Later calls reset only when the current day of year
     * differs from the one last saved.
     */
    public static boolean resetIfNewDay(Context context) {
        Calendar calendar = Calendar.getInstance();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int savedDay = SuperDataMan.getPref(UserConfig.product + "_days_year", 0);

        if (dayOfYear != savedDay) {
            Log.e("===year days", dayOfYear + "");
            // Saving the new day before the resets means a second call on the same day returns
            // false and does not count the day again.
            SuperDataMan.savePref(UserConfig.product + "_days_year", dayOfYear);
            incrementActiveDay();
            resetTodayTime();
            resetTodayChapter();
            resetTodayBook();
            resetRewardVideoNum();
            return true;
        }
        return false;
    }

    public static void resetTodayBook() {
        SuperDataMan.savePref(UserConfig.product + "_today_browser_book", "");
    }

    public static void resetTodayChapter() {
        SuperDataMan.savePref(UserConfig.product + "_today_browser_chapter", "");
    }

    public static void resetTodayTime() {
        SuperDataMan.savePref(UserConfig.product + "_browser_time_today", 0);
    }

    public static int getActiveDay() {
        return SuperDataMan.getPref(UserConfig.product + "_active_day", 0);
    }

    public static int getBookChapterCount() {
        String stored = SuperDataMan.getPref(UserConfig.product + "_browser_book_chapter", "");
        if (TextUtils.isEmpty(stored)) {
            return 0;
        }
        // Removes the trailing comma, then splits; "12_3,12_4," becomes "12_3,12_4" and gives a
        // count of 2.
        String[] parts = stored.substring(0, stored.length() - 1).split(",");
        return Arrays.asList(parts).size();
    }

    public static int getRewardVideoNum() {
        // This key has no product prefix, unlike the other keys in this class.
        return SuperDataMan.getPref("show_reward_video_num", 0);
    }

    public static int getTodayBookCount() {
        String stored = SuperDataMan.getPref(UserConfig.product + "_today_browser_book", "");
        if (TextUtils.isEmpty(stored)) {
            return 0;
        }
        String[] parts = stored.substring(0, stored.length() - 1).split(",");
        return Arrays.asList(parts).size();
    }

    public static int getTodayChapterCount() {
        String stored = SuperDataMan.getPref(UserConfig.product + "_today_browser_chapter", "");
        if (TextUtils.isEmpty(stored)) {
            return 0;
        }
        String[] parts = stored.substring(0, stored.length() - 1).split(",");
        return Arrays.asList(parts).size();
    }

    public static int getTodayBrowserTime() {
        return SuperDataMan.getPref(UserConfig.product + "_browser_time_today", 0);
    }

    public static void incrementRewardVideoNum() {
        SuperDataMan.savePref("show_reward_video_num", getRewardVideoNum() + 1);
    }

    private static boolean isChapterRecorded(String chapterKey) {
        String stored = SuperDataMan.getPref(UserConfig.product + "_browser_book_chapter", "");
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        String[] parts = stored.substring(0, stored.length() - 1).split(",");
        return Arrays.asList(parts).contains(chapterKey);
    }

    public static boolean isLimitReached() {
        Log.e("===action:", "===getActiveDay:" + ReadingStats.getActiveDay() + "===getBrowserChapterNum:" + ReadingStats.getTodayChapterCount() + "===getTodayBrowserTime:" + ReadingStats.getTodayBrowserTime());
        // Because && binds tighter than ||, the limit holds when both the active-day and the
        // chapter thresholds are exceeded, or when today's browse time alone exceeds its limit.
        return (ReadingStats.getActiveDay() > UserConfig.LIMIT_ACTIVE_DAYS
                && ReadingStats.getTodayChapterCount() > UserConfig.LIMIT_READ_CHAPTER_NUM)
                || ReadingStats.getTodayBrowserTime() > UserConfig.LIMIT_READ_TIME_NUM;
    }

    /**
     * Builds the chapter key as first + "_" + second, the same form that must be passed to
     * recordChapterRead for the first check to match. A chapter already in the all-time list never
     * shows an ad.
     */
    public static boolean shouldShowAd(Long first, int second) {
        if (isChapterRecorded(first + "_" + second)) {
            return false;
        }
        // Only values of second that are multiples of 3 (0, 3, 6, ...) qualify. The chapter test
        // uses >= here, while isLimitReached uses >. The count of reward videos shown must also
        // stay below 3 for an ad to show.
        if (second % 3 == 0 && ReadingStats.getActiveDay() > UserConfig.LIMIT_ACTIVE_DAYS && ReadingStats.getTodayChapterCount() >= UserConfig.LIMIT_READ_CHAPTER_NUM && ReadingStats.getRewardVideoNum() < 3) {
            return true;
        }
        return false;
    }

    public static boolean isTodayBookRecorded(String bookKey) {
        String stored = SuperDataMan.getPref(UserConfig.product + "_today_browser_book", "");
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        String[] parts = stored.substring(0, stored.length() - 1).split(",");
        return Arrays.asList(parts).contains(bookKey);
    }

    public static boolean isTodayChapterRecorded(String chapterKey) {
        String stored = SuperDataMan.getPref(UserConfig.product + "_today_browser_chapter", "");
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        String[] parts = stored.substring(0, stored.length() - 1).split(",");
        return Arrays.asList(parts).contains(chapterKey);
    }

    public static void resetRewardVideoNum() {
        SuperDataMan.savePref("show_reward_video_num", 0);
    }

    /**
     * Logs a bucket from the count before it is incremented. A count of 0 or 1 logs "new", 2 logs
     * range3, 3 to 6 log range7, 7 to 14 log range15, and 15 or more log "other".
     */
    public static void incrementActiveDay() {
        int activeDays = SuperDataMan.getPref(UserConfig.product + "_active_day", 0);
        if (activeDays <= 1) {
            BehaviourLogUtils.sendBehaviourLog(ETApplication.getInstance(), "-active-day-user-new");
        } else if (activeDays < 3) {
            BehaviourLogUtils.sendBehaviourLog(ETApplication.getInstance(), "-active-day-user-range3", BehaviourLogUtils.getValueMap().putValue("days", "" + activeDays));
        } else if (activeDays < 7) {
            BehaviourLogUtils.sendBehaviourLog(ETApplication.getInstance(), "-active-day-user-range7", BehaviourLogUtils.getValueMap().putValue("days", "" + activeDays));
        } else if (activeDays < 15) {
            BehaviourLogUtils.sendBehaviourLog(ETApplication.getInstance(), "-active-day-user-range15", BehaviourLogUtils.getValueMap().putValue("days", "" + activeDays));
        } else {
            BehaviourLogUtils.sendBehaviourLog(ETApplication.getInstance(), "-active-day-user-other", BehaviourLogUtils.getValueMap().putValue("days", "" + activeDays));
        }
        // Saves the count plus one; for example, a stored 2 logs range3 and then becomes 3.
        SuperDataMan.savePref(UserConfig.product + "_active_day", activeDays + 1);
    }

    /**
     * Empty keys are ignored, and a key already listed for today is not appended again.
     */
    public static void recordTodayBook(String bookKey) {
        if (TextUtils.isEmpty(bookKey)) return;

        if (!isTodayBookRecorded(bookKey)) {
            String existing = SuperDataMan.getPref(UserConfig.product + "_today_browser_book", "");
            existing = existing + bookKey + ",";
            SuperDataMan.savePref(UserConfig.product + "_today_browser_book", existing);
        }
    }

    /**
     * Same rules as recordTodayBook, applied to today's chapter list. This list feeds
     * getTodayChapterCount and so the limit and ad checks.
     */
    public static void recordTodayChapter(String chapterKey) {
        if (TextUtils.isEmpty(chapterKey)) return;

        if (!isTodayChapterRecorded(chapterKey)) {
            String existing = SuperDataMan.getPref(UserConfig.product + "_today_browser_chapter", "");
            existing = existing + chapterKey + ",";
            SuperDataMan.savePref(UserConfig.product + "_today_browser_chapter", existing);
        }
    }

    /**
     * Adds the given amount to today's running total, which resetTodayTime sets back to 0 on each
     * new day.
     */
    public static void addTodayBrowserTime(int time) {
        SuperDataMan.savePref(UserConfig.product + "_browser_time_today", time + getTodayBrowserTime());
    }
}
