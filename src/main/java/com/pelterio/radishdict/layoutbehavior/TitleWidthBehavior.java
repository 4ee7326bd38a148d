/*
 * Narrows a LinearLayout as a FrameLayout sibling moves up. p is the sibling's rise above the
 * largest Y seen, divided by 80dp and clamped to 0..1. The width then goes from the first measured
 * width down to that width minus 128dp, with the left edge fixed.
 */
package com.pelterio.radishdict.layoutbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tormevex.base.util.DensityUtil;

/**
 * 翻译界面 -- 拍图翻译、其他翻译的父容器 LinearLayout的布局behavior相关处理
 */
public class TitleWidthBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    private int fullWidth;
    private int minTitleWidth;
    private int scrollDistance;
    /**
     * framelayout item的最大位置y
     */
    private float maxY = -1;

    public TitleWidthBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull LinearLayout child, @NonNull View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull LinearLayout child, @NonNull View dependency) {
        if (fullWidth == 0) {
            fullWidth = child.getWidth();
        }
        if (minTitleWidth == 0) {
            // Derived once from fullWidth. Example at 2 px per dp: fullWidth 600 gives 344, and p
            // 0.25 gives 344 + 256 × 0.75 = 536.
            minTitleWidth = fullWidth - DensityUtil.dip2px(child.getContext(), 128);//全宽减去128dp
        }
        if (dependency.getY() > maxY) {//记录依赖view的最大Y
            maxY = dependency.getY();
        }
        if (scrollDistance == 0) {
            scrollDistance = DensityUtil.dip2px(child.getContext(), 80);
        }

        float p = (maxY - dependency.getY()) / scrollDistance;//上移越多，p就会越大
        if (p > 1) {
            p = 1;
        } else if (p < 0) {
            p = 0;
        }
        //linearlayout的宽度 = 最小宽度 + (全宽-最小宽度)*（1-百分比p），因为百分比大宽度就是小的
        int newWidth = (int) (minTitleWidth + (fullWidth - minTitleWidth) * (1 - p));
        // The bounds change at once; the params width keeps the same size through the next layout
        // pass.
        child.setRight(child.getLeft() + newWidth);//给容器设置新的right
        child.getLayoutParams().width = newWidth;//用新的宽度
        return true;
    }

}
