/*
 * Static facade that forwards every counter query to the one IBaseListener registered through
 * setBaseListener, so this module can read statistics kept elsewhere. setBaseListener must run
 * before any getter, because each getter calls openListener directly and throws
 * NullPointerException while it is null.
 */
package com.tormevex.base;

public class BaseHelper {
    public static IBaseListener openListener;

    /**
     * A later call replaces the earlier listener; passing null makes every getter throw.
     */
    public static void setBaseListener(IBaseListener listener) {
        openListener = listener;
    }

    public static int getListenDownloadNum(){

        return openListener.getListenDownloadNum();
    }
    public static int getListenTotalDownloadNum(){

        return openListener.getListenTotalDownloadNum();
    }
    public static int getListenFavorNum(){

        return openListener.getListenFavorNum();
    }
    public static int getListenMenuFavorNum(){

        return openListener.getListenMenuFavorNum();
    }
    public static int getTotalListenMenuFavorNum(){

        return openListener.getTotalListenMenuFavorNum();
    }
    public static int getQueryTime(){

        return openListener.getQueryTime();
    }
    public static int getTotalQueryTime(){

        return openListener.getTotalQueryTime();
    }
    public static int getWordFavorNum(){

        return openListener.getWordFavorNum();
    }
    public static int getTotalWordFavorNum(){

        return openListener.getTotalWordFavorNum();
    }
    public static int getListenPlayTime(){

        return openListener.getListenPlayTime();
    }

    public static String getLaunchDates(){

        return openListener.getlaunchDates();
    }

    public static int getTotalListenPlayTime(){

        return openListener.getTotalListenPlayTime();
    }

}
