/*
 * Pager title that switches between selected and normal style in one step instead of blending. The
 * switch happens once the scroll progress crosses mChangePercent. onSelected and onDeselected do
 * nothing, so onEnter and onLeave alone set the color, the size in sp and the bold typeface.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ColorFlipPagerTitleView extends SimplePagerTitleView {

    private float mChangePercent = 0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    public float getChangePercent() {
        return mChangePercent;
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // With the default 0.5, enterPercent 0.6 gives the selected color, 14 sp and bold, while
        // 0.4 keeps the normal 12 sp style.
        if (enterPercent >= mChangePercent) {
            setTextColor(mSelectedColor);
            setTextSize(14);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            setTextColor(mNormalColor);
            setTextSize(12);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // The inverse of onEnter, so a leaving title keeps the selected look until the threshold
        // is passed.
        if (leavePercent >= mChangePercent) {
            setTextColor(mNormalColor);
            setTextSize(12);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            setTextColor(mSelectedColor);
            setTextSize(14);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    //设置切换完成的百分之比，默认为0.5
    public void setChangePercent(float changePercent) {
        mChangePercent = changePercent;
    }
}
