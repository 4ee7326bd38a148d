// Stand-in for com.youdao.sdk.splash.view.AdTouchTraceView (Youdao ad SDK): the "slide to open"
// area of a splash ad; a slide counts as a click, and a plain tap does only when allowed.
package com.youdao.sdk.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AdTouchTraceView extends View {
    private boolean supportClick;
    private float downX;
    private float downY;

    public AdTouchTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSupportClick(boolean supportClick) {
        this.supportClick = supportClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean slid = Math.hypot(event.getX() - downX, event.getY() - downY) > getWidth() / 4f;
            if (slid || supportClick) performClick();
        }
        return true;
    }
}
