/*
 * Keeps a static pool of loaded native express ad views per placement key and hands them out to
 * containers. showAd takes the oldest pooled view for the key, destroys any ad views already in
 * the container, swaps in the new one and renders it; with nothing pooled it falls back to
 * NativeExpressAdHelper.load instead. After every showAd the pool is checked, and when it holds
 * fewer than preloadCount views the key's AdLoader is asked for more. Views enter the pool only
 * when the SDK hands them to AdLoader.onADLoaded, so a key that was never preloaded uses the
 * fallback path until a load completes.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pools ready ad views per key adPosID + pageName + width + height, so (as an example) "p1",
 * "home", 300, 200 gives "p1home300200". Loaders use the same key.
 */
public class NativeAdPool {
    /**
     * Each list is filled at its end by onADLoaded and drained from its front by pollAd, so views
     * are handed out in the order they arrived.
     */
    private static Map<String, List<NativeExpressADView>> adCache = new ConcurrentHashMap<>();
    /**
     * Serves both as the refill threshold and as the number of ads each load requests; e.g. with 2
     * views pooled a refill asks for 3 more, so a list can reach 5.
     */
    private static int preloadCount = 3;
    /**
     * Holds one AdLoader per pool key, created lazily by loadAd; nothing in this class removes
     * entries, so a loader is kept once made.
     */
    private static Map<String, AdLoader> loaders = new ConcurrentHashMap<>();

    private static void preloadIfNeeded(Context context, String pageName, String adPosID,
                                        int width, int height) {
        if (needsPreload(adPosID, pageName, width, height)) {
            loadAd(context, pageName, adPosID, width, height);
        }
    }

    /**
     * True when the key has no list yet or holds fewer than preloadCount views: 0, 1 or 2 pooled
     * views give true, 3 or more give false.
     */
    private static boolean needsPreload(String adPosID, String pageName, int width, int height) {
        List<NativeExpressADView> cache = adCache.get(adPosID + pageName + width + height);
        return cache == null || cache.size() < preloadCount;
    }

    private static boolean isCacheEmpty(String adPosID, String pageName, int width, int height) {
        List<NativeExpressADView> cache = adCache.get(adPosID + pageName + width + height);
        return cache == null || cache.size() < 1;
    }

    /**
     * Removes and returns the front view, or null when the key has no list or an empty one; the
     * caller owns the returned view from then on.
     */
    private static NativeExpressADView pollAd(String adPosID, String pageName,
                                              int width, int height) {
        List<NativeExpressADView> cache = adCache.get(adPosID + pageName + width + height);
        NativeExpressADView ad = null;
        if (cache != null && cache.size() >= 1) {
            ad = cache.get(0);
            cache.remove(0);
        }
        return ad;
    }

    /**
     * When nothing is pooled the container is passed to NativeExpressAdHelper as a one-element
     * array; the preload check at the end runs in both branches, so any call may start a load.
     */
    public static void showAd(Context ctx, ViewGroup adCon, String pageName, String adPosID, int width, int height) {
        if (!isCacheEmpty(adPosID, pageName, width, height)) {
            NativeExpressADView ad = pollAd(adPosID, pageName, width, height);
            if (ad != null) {
                if (adCon.getVisibility() != View.VISIBLE) {
                    adCon.setVisibility(View.VISIBLE);
                }
                // Ad views already in the container get destroy() before removeAllViews, so a
                // replaced ad is released rather than only detached; other child types are just
                // removed.
                for (int i = 0; i < adCon.getChildCount(); i++) {
                    View child = adCon.getChildAt(i);
                    if (child instanceof NativeExpressADView) {
                        ((NativeExpressADView) child).destroy();
                    }
                }
                adCon.removeAllViews();
                adCon.addView(ad);
                ad.render();
            }
        } else {
            NativeExpressAdHelper.load(ctx, new ViewGroup[]{adCon}, pageName, adPosID, width, height);
        }
        preloadIfNeeded(ctx, pageName, adPosID, width, height);
    }

    public static void displayAd(Context ctx, ViewGroup adCon, String pageName, String adPosID, int width, int height) {
        showAd(ctx, adCon, pageName, adPosID, width, height);
    }

    /**
     * Each group is served by its own showAd call and so takes a separate pooled view; once the
     * list runs dry the remaining groups use the fallback loader, unless onADLoaded has refilled
     * it in between.
     */
    public static void showAdInGroups(Context ctx, ViewGroup[] adCon, String pageName, String adPosID, int width, int height) {
        for (ViewGroup group : adCon) {
            displayAd(ctx, group, pageName, adPosID, width, height);
        }
    }

    /**
     * Lets a key be warmed before any container exists; it does nothing when the pool already
     * holds preloadCount views.
     */
    public static void preload(Context ctx, String pageName, String adPosID, int width, int height) {
        if (needsPreload(adPosID, pageName, width, height)) {
            loadAd(ctx, pageName, adPosID, width, height);
        }
    }

    private static void loadAd(Context ctx, String pageName, String adPosID, int width, int height) {
        // One loader is reused for each adPosID + pageName + width + height key, matching the
        // cache key it fills.
        String key = adPosID + pageName + width + height;
        AdLoader adLoader = loaders.get(key);
        if (adLoader == null) {
            adLoader = new AdLoader(ctx, adPosID, pageName, width, height);
            loaders.put(key, adLoader);
        }
        // The same NativeExpressAD is reused for each request, so repeated showAd calls can ask
        // for several batches for one key before any of them arrives.
        adLoader.load();
    }

    static class AdLoader implements NativeExpressAD.NativeExpressADListener {
        private final Context appContext;
        private final String pageName;
        private final String adPosID;
        private final int width;
        private final int height;
        private NativeExpressAD expressAd;

        public AdLoader(Context ctx, String adPosID, String pageName, int width, int height) {
            // The application context is kept because loaders live in a static map beyond the
            // lifetime of the caller's context.
            this.appContext = ctx.getApplicationContext();
            this.adPosID = adPosID;
            this.pageName = pageName;
            this.width = width;
            this.height = height;
            // The ADSize is built from the same width and height as the pool key, so every view
            // pooled under a key was requested at that key's size.
            expressAd = new NativeExpressAD(appContext, new ADSize(width, height), adPosID, this);
        }

        void load() {
            expressAd.loadAD(preloadCount);
        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad", "onADClicked:" + nativeExpressADView);
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad", "onADClosed: " + nativeExpressADView);
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad", "onADExposure: " + nativeExpressADView);
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad", "onADLeftApplication: " + nativeExpressADView);
        }


        /**
         * Appends the delivered views to this loader's key, creating the list on first delivery;
         * showAd reads the same key, built from the same four fields in the same order.
         */
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            Log.i("qqexpressad", "onADLoaded: " + list.size());
            String cacheKey = adPosID + pageName + width + height;
            List<NativeExpressADView> cache = adCache.get(cacheKey);
            if (cache == null) {
                cache = new ArrayList<>();
                adCache.put(cacheKey, cache);
            }
            cache.addAll(list);
        }

        /**
         * A no-ad result leaves the pool unchanged, so a key with an empty pool keeps falling back
         * and re-requesting on each showAd.
         */
        @Override
        public void onNoAD(AdError adError) {
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad", "onRenderFail: " + nativeExpressADView);
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad", "onRenderSuccess: " + nativeExpressADView);
        }

    }

}
