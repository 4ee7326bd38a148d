/*
 * Keeps two per-product counters in preferences, radio plays and active days, each read with a
 * default of zero and bumped by read, increment, write. checkNewDay drives the active-day count by
 * remembering the last day of year it saw.
 */
package com.tormevex.base.util;

import android.util.Log;

import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;

import java.util.Calendar;

public class UserUtils {

    public static int getRadioPlayTime(){
        return SuperDataMan.getPref(UserConfig.product + "_radio_play_times",0);
    }

    public static void saveRadioPlayTime(){
        int _radio_play_time = SuperDataMan.getPref(UserConfig.product + "_radio_play_times",0);
        _radio_play_time++;
        Log.w("===_radio_play_times",""+_radio_play_time);
        SuperDataMan.savePref(UserConfig.product + "_radio_play_times",_radio_play_time);
    }

    public static int getActiveDay() {
        return SuperDataMan.getPref(UserConfig.product + "_active_day", 0);
    }
    public static void saveActiveDay() {
        int days = SuperDataMan.getPref(UserConfig.product + "_active_day", 0);
        days = days + 1;
        Log.w("===active days",""+days);
        SuperDataMan.savePref(UserConfig.product + "_active_day", days);
    }


    public static void checkNewDay() {
        Calendar cal = Calendar.getInstance();
        // A stored 0 never matches DAY_OF_YEAR, which runs 1 to 366, so the first call always
        // counts as a new day; a second call on the same day finds the saved value and does
        // nothing.
        if (cal.get(Calendar.DAY_OF_YEAR) != SuperDataMan.getPref(UserConfig.product + "_days_year", 0)) { // a new day has started
            Log.w("===year days",""+cal.get(Calendar.DAY_OF_YEAR));
            SuperDataMan.savePref(UserConfig.product + "_days_year", cal.get(Calendar.DAY_OF_YEAR));
            saveActiveDay();
        }
    }

}
