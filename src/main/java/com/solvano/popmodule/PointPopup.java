package com.solvano.popmodule;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows a TipPopup at a point of its anchor, with an arrow (ArrowDrawable) pointing at the point.
 */
public class PointPopup {
    private final int x;
    private final int y;
    private final TipPopup popup;
    private final ArrowDrawable arrow;

    public PointPopup(int x, int y, Context context, TipPopup popup) {
        this.x = x;
        this.y = y;
        this.popup = popup;
        this.arrow = new ArrowDrawable(popup.getContentView());
    }

    public PointPopup(int x, int y, int color, int borderColor, Context context, TipPopup popup) {
        this(x, y, context, popup);
        arrow.setArrowColor(color);
        arrow.setBorderColor(borderColor);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void show() {
        showWithOffset(0);
    }

    public void show(int offset, boolean dimBehind) {
        showWithOffset(offset);
    }

    /**
     * The popup is centred on the point, shifted left by offset and kept on screen.
     */
    public void showWithOffset(int offset) {
        View anchor = popup.anchor;
        View content = popup.getContentView();
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels - popup.bottomInset;
        int width = popup.getWidth() > 0 ? popup.getWidth() : screenWidth;
        content.measure(View.MeasureSpec.makeMeasureSpec(width, popup.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int pointX = location[0] + x;
        int pointY = location[1] + y;
        int left = Math.max(0, Math.min(pointX - offset - width / 2, screenWidth - width));
        int top;
        if (pointY - popup.gapAbove - height >= 0) {
            arrow.setAlignment(PopupAlignment.FLAG_80);
            top = pointY - popup.gapAbove - height;
        } else {
            arrow.setAlignment(PopupAlignment.FLAG_65);
            top = pointY + popup.gapBelow;
        }
        // The position is the arrow's left edge, as in ArrowPopup: half its width before the point.
        arrow.setArrowPosition(pointX - left - arrow.getArrowOffset());
        arrow.attach(content);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
