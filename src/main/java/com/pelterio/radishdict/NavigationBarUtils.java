package com.pelterio.radishdict;

import android.content.Context;

/**
 * 导航栏高度
 */
public class NavigationBarUtils {

    /**
     * 0 when the system declares no navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
