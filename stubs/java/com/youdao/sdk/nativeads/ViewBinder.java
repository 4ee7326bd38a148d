// Stand-in for com.youdao.sdk.nativeads.ViewBinder (Youdao ad SDK): names the layout an ad view is
// built from.
package com.youdao.sdk.nativeads;

public class ViewBinder {
    final int layoutId;

    public ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }
}
