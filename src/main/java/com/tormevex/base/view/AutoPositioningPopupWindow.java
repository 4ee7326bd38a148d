/*
 * Places a popup beside an anchor view, on the right if there is room and otherwise on the left,
 * and either aligned near the anchor's top or lifted above its bottom, depending on the space
 * below. show defers the work with a post on the anchor so its measured size is available. After
 * showing, it dims the window behind the popup and tells an optional listener which side was
 * chosen. The margins and content size it uses must be set before show runs.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

public class AutoPositioningPopupWindow extends PopupWindow {

    private int contentViewWidth;
    private int contentViewHeight;

    private int mScreenWidth;
    private int mScreenHeight;

    private View contentView;

    private View mAnchorView;
    private OnShowListener onShowListener;

    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;


    public AutoPositioningPopupWindow(View mAnchorView, View contentView, int width, int height, int mScreenHeight, int mScreenWidth) {
        super(contentView, height, width);
        this.mAnchorView = mAnchorView;
        this.contentView = contentView;
        this.contentViewHeight = width;
        this.contentViewWidth = height;
        this.mScreenHeight = mScreenHeight;
        this.mScreenWidth = mScreenWidth;
        init();
    }

    /**
     * Focusable plus outside-touchable lets a tap outside close the popup; clipping is disabled so
     * it may extend past screen edges.
     */
    private void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    /**
     * anchorX and anchorY are used only to test the free space; the actual offsets are relative to
     * the anchor through showAsDropDown.
     */
    public void show(int anchorX, int anchorY) {
        mAnchorView.post(new Runnable() {
            @Override
            public void run() {
                int w = mAnchorView.getWidth();
                int h = mAnchorView.getHeight();
                int xOff = 0;
                int yOff = 0;
                boolean isLeft = false;

                int yMargin = marginTop + contentViewHeight;
                int xMargin = marginLeft + contentViewWidth;
                // Example: screen 1080, anchorX 100, w 200, marginLeft 10, content width 300. 1080
                // − 300 = 780 ≥ 310, so xOff = 210 and the popup starts 10 px right of the anchor.
                boolean isHaveX = mScreenWidth - (anchorX + w) >= xMargin; // 右边的空间是否满足条件
                if (isHaveX) {
                    xOff = xOff + w + marginLeft;
                } else {
                    // A negative offset from the anchor's left edge puts the popup's right edge
                    // marginRight px left of the anchor.
                    xOff = xOff - (contentViewWidth + marginRight);
                    isLeft = true;
                }
                // showAsDropDown measures y from the anchor's bottom. Example: screen 1920,
                // anchorY 1700, h 100, content height 300, marginTop 0. 120 ≥ 200 fails, so yOff =
                // −300.
                boolean isHaveY = mScreenHeight - (anchorY + h) >= yMargin - h; // 下方的空间是否满足条件
                if (isHaveY) {
                    // Moves the popup up by the anchor height, so its top sits marginTop below the
                    // anchor's top.
                    yOff = yOff - (h - marginTop);
                } else {
                    yOff = yOff - (contentViewHeight + marginBottom);
                }
                PopupWindowCompat.showAsDropDown(AutoPositioningPopupWindow.this, mAnchorView, xOff, yOff, Gravity.START);
                dimBehind();
                if (onShowListener != null) {
                    onShowListener.onShow(contentView, isLeft);
                }
            }
        });
    }

    /**
     * 让popWindow背景颜色变深
     */
    private void dimBehind() {
        // Finds the view carrying the popup's WindowManager.LayoutParams. Its depth depends on
        // whether a background is set, which init always does, and on API level. It then sets a
        // 0.3 dim, and any exception skips the dimming.
        try {
            if (getContentView() == null) return;
            View container;
            if (getBackground() == null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    container = (View) getContentView().getParent();
                } else {
                    container = getContentView();
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    container = (View) getContentView().getParent().getParent();
                } else {
                    container = (View) getContentView().getParent();
                }
            }
            Context context = getContentView().getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 设置container背后变暗
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            if (wm != null)
                wm.updateViewLayout(container, p);
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * isLeft is true when there was not enough room on the right and the popup was placed to the
     * anchor's left.
     */
    public interface OnShowListener {
        void onShow(View view, boolean isLeft);
    }

}
