/*
 * A ViewPager whose swiping stays off until setResult(true) is called. While it is off, the pager
 * neither intercepts nor consumes touches, so they stay with child views or go back up the
 * hierarchy.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HomeViewPager extends ViewPager {
    /**
     * Defaults to false, so a new pager ignores swipes.
     */
    private boolean pagingEnabled = false;

    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPagingEnabled() {
        return this.pagingEnabled;
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.pagingEnabled ? super.onInterceptTouchEvent(motionEvent) : false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled ? super.onTouchEvent(ev) : false;
    }

    public void setResult(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
