package com.pelterio.radishdict;

import android.content.res.Resources;

/**
 * dp 转 px，用于拿不到 Context 的地方（按系统的屏幕密度）。有 Context 时用 DensityUtil.dip2px。
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
