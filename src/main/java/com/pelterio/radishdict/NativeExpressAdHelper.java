/*
 * Fills a set of containers with native express ads. load builds a new ExpressAdLoader and asks
 * for as many ads as there are containers. When ads arrive, ads this loader placed earlier are
 * destroyed and the first containers are made visible. Any ad views already inside them are
 * destroyed and removed, and each new ad is added and rendered. If no ad comes back, every
 * container is hidden.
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

public class NativeExpressAdHelper {
    public static void load(Context context, ViewGroup[] containers, String keyName, String posID, int width, int height) {
        // Each call makes its own loader, so the cleanup of earlier ads in onADLoaded covers only
        // ads that this loader placed, not those from previous calls.
        ExpressAdLoader expressAdLoader = new ExpressAdLoader(context, posID, keyName, containers, width, height);
        expressAdLoader.loadAd();
    }

    static class ExpressAdLoader implements NativeExpressAD.NativeExpressADListener {
        private final String adSize;
        private final String placementId;
        private final Context appContext;
        private final ViewGroup[] containers;
        private List<NativeExpressADView> adViews = new ArrayList<NativeExpressADView>();
        private NativeExpressAD nativeExpressAD;

        public ExpressAdLoader(Context context, String placementId, String adSize, ViewGroup[] containers, int width, int height) {
            // The application context is kept rather than the passed one, so the loader does not
            // hold on to an activity.
            appContext = context.getApplicationContext();
            this.placementId = placementId;
            this.adSize = adSize;
            this.containers = containers;
            nativeExpressAD = new NativeExpressAD(appContext, new ADSize(width, height), placementId, this);
        }

        void loadAd() {
            // One ad is requested per container.
            nativeExpressAD.loadAD(containers.length);

        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
            Log.i("qqexpressad", "onADClicked:" + adView);
        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
            Log.i("qqexpressad", "onADClosed: " + adView);
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
            Log.i("qqexpressad", "onADExposure: " + adView);
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
            Log.i("qqexpressad", "onADLeftApplication: " + adView);
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> ads) {
            Log.i("qqexpressad", "onADLoaded: " + ads.size());
            // Ads this loader showed before are destroyed before the new batch replaces them.
            for (NativeExpressADView ad : adViews) {
                if (ad != null) {
                    ad.destroy();
                }
            }

            // Only the first min(containers, ads) containers are made visible; with 3 containers
            // and 2 ads, containers 0 and 1 are shown and container 2 keeps its current
            // visibility.
            for (int i = 0; i < containers.length; i++) {
                if (i >= ads.size())
                    break;
                ViewGroup c = containers[i];
                if (c.getVisibility() != View.VISIBLE)
                    c.setVisibility(View.VISIBLE);
            }
            adViews.clear();
            for (int i = 0; i < containers.length; i++) {
                if (i >= ads.size())
                    break;
                NativeExpressADView ad = ads.get(i);
                adViews.add(ad);
                // Old express ad children are destroyed before removeAllViews so their resources
                // are released. Other children are only removed.
                if (containers[i].getChildCount() > 0) {
                    for (int j = 0; j < containers[i].getChildCount(); j++) {
                        View child = containers[i].getChildAt(j);
                        if (child instanceof NativeExpressADView) {
                            ((NativeExpressADView) child).destroy();
                        }
                    }
                    containers[i].removeAllViews();
                }
                containers[i].addView(ad);
                // render is called after the view is attached to its container.
                ad.render();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // Every container is hidden, including ones that showed ads from an earlier load.
            for (ViewGroup v : containers) {
                v.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
            Log.i("qqexpressad", "onRenderFail: " + adView);
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
            Log.i("qqexpressad", "onRenderSuccess: " + adView);
        }
    }

}
