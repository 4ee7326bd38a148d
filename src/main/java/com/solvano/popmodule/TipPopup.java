package com.solvano.popmodule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup of the given layout that a PointPopup shows next to a point of the anchor: above the
 * point, gapAbove away, when it fits, otherwise below it, gapBelow away. Subclasses fill the
 * inflated view in initView.
 */
public class TipPopup extends PopupWindow {
    final View anchor;
    final int anchorY;
    final int gapAbove;
    final int gapBelow;
    final int bottomInset;

    public TipPopup(Context context, View anchor, int layoutId, int anchorY, int gapAbove, int gapBelow) {
        this(context, anchor, layoutId, anchorY, gapAbove, gapBelow, false, 0);
    }

    /**
     * With a virtual navigation bar its height is kept free at the bottom of the screen.
     */
    public TipPopup(Context context, View anchor, int layoutId, int anchorY, int gapAbove, int gapBelow,
                    boolean isVirtualNavigationBar, int virtualNavigationBarHeight) {
        super(context);
        this.anchor = anchor;
        this.anchorY = anchorY;
        this.gapAbove = gapAbove;
        this.gapBelow = gapBelow;
        this.bottomInset = isVirtualNavigationBar ? virtualNavigationBarHeight : 0;
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(content);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(content);
    }

    protected void initView(View view) {
    }

    public void dismissTip() {
        dismiss();
    }
}
