/*
 * Static checks over lists of TataActicle, plus a formatter that turns milliseconds into minutes
 * and seconds. The all-checks return false at the first item that fails and true otherwise, so an
 * empty list gives true. isVideoBike turns an item's target map into a BaikeActicle by reflection,
 * and allVideo applies it to every item.
 */
package com.pelterio.radishdict;

import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.TataActicle;

import java.util.List;
import java.util.Map;

public class TataActicleUtils {

    /**
     * The milliseconds are cut to whole seconds, and minutes are not capped at 59: 3725000 ms
     * becomes 3725 s, which is "62:05". More than 24 hours either way gives "00:00", and a null
     * argument throws on unboxing.
     */
    public static String formatDuration(Integer f) {
        Integer t = f/1000;
        if (Math.abs(t) > 24 * 60 * 60) {
            return "00:00";
        }
        int s = t % 60;
        int m = t / 60;

        return (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
    }

    public static boolean allBooked(List<TataActicle> tataActicles) {
        for (TataActicle te : tataActicles) {
            if (!te.isBook()) {
                return false;
            }
        }

        return true;
    }

    public static boolean allListened(List<TataActicle> tataActicles) {
        for (TataActicle te : tataActicles) {
            if (!te.isListen()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each item passes if it is either a listen menu or a tata menu.
     */
    public static boolean allListenOrTataMenu(List<TataActicle> tataActicles) {
        for (TataActicle te : tataActicles) {
            if (!te.isListenMenu() && !te.isTataMenu()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only bike items are checked. Their target is cast to a Map and filled into a BaikeActicle by
     * reflection, and any exception on the way, including a failed cast, gives false.
     */
    public static boolean isVideoBike(TataActicle tataActicle) {
        if (tataActicle.isBike()) {
            try {
                BaikeActicle baikeActicle = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map)tataActicle.getTarget());
                if (baikeActicle.isVideoType()) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    public static boolean allVideo(List<TataActicle> tataActicles) {
        for (TataActicle te : tataActicles) {
            if (!isVideoBike(te)) {
                return false;
            }
        }

        return true;
    }
}
