/*
 * Supplies the usage counters and launch dates that BaseHelper forwards; all are ints except
 * getlaunchDates, which returns a String.
 */
package com.tormevex.base;

public interface IBaseListener {

    int getWordFavorNum();

    int getTotalWordFavorNum();

    int getListenPlayTime();

    int getQueryTime();

    int getListenFavorNum();

    int getListenMenuFavorNum();

    int getTotalListenPlayTime();

    int getTotalQueryTime();

    int getListenDownloadNum();

    String getlaunchDates();

    int getTotalListenMenuFavorNum();

    int getListenTotalDownloadNum();
}
