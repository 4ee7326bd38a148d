/*
 * Forwards each change of the WebView's scroll offset, after the default handling, to one optional
 * listener as the new and old left/top values.
 */
package com.pelterio.radishdict.read;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebview extends WebView {

    public ScrollWebview(Context context) {
        super(context);
    }

    public ScrollWebview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScrollWebview(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Holds a single listener; setting another replaces it, and null stops forwarding.
     */
    private OnScrollChangedListener scrollListener;

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnScrollChangedListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

}
