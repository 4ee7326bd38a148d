/*
 * Lays out a translation item from the vertical position of a FrameLayout sibling. Progress p is
 * how far that sibling has risen above the largest Y seen, divided by 80dp and clamped to 0..1. As
 * p grows, the item narrows from its first width to 52dp and its Y moves from its first Y to 45dp.
 * The take_pictures_translation item also slides in X toward screen width minus 132dp, while other
 * items keep their right edge. Sizes and start positions are captured lazily, with 0 meaning not
 * yet captured.
 */
package com.pelterio.radishdict.layoutbehavior;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelterio.radishdict.R;
import com.tormevex.base.ETApplication;
import com.tormevex.base.util.DensityUtil;

/**
 * 翻译界面 -- 其他翻译条目的布局behavior相关处理
 */
public class OtherTranslationBehavior extends CoordinatorLayout.Behavior<ViewGroup> {

    private int fullWidth;//item view的全宽
    private int minWidth;//item view的最小宽度，52dp
    private float startX;
    /**
     * item view的起始位置Y
     */
    private float startY;
    /**
     * 拍图翻译按钮 view的最后位置X
     */
    private float targetX;
    /**
     * item view的最后位置Y
     */
    private float targetY;
    /**
     * 文本框上滑的距离（80dp）
     */
    private int scrollDistance;
    /**
     * Starts at -1 and only grows, so it holds the largest Y the dependency has reached. A 0 in
     * the other cached fields means unset, so a real 0 is re-read on every call.
     */
    private float maxY = -1;


    public OtherTranslationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull ViewGroup child, @NonNull View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull ViewGroup child, @NonNull View dependency) {
        if (fullWidth == 0) {
            fullWidth = child.getWidth();
        }
        if (maxY < dependency.getY()) {
            maxY = dependency.getY();
        }

        if (minWidth == 0) {
            minWidth = DensityUtil.dip2px(child.getContext(), 52);//最小宽度52dp
        }
        if (scrollDistance == 0) {
            scrollDistance = DensityUtil.dip2px(child.getContext(), 80);//80dp
        }

        // Example at 2 px per dp: maxY 400 and dependency Y 320 give 80/160 = 0.5. With fullWidth
        // 300 and minWidth 104, newWidth = 104 + 196 × 0.5 = 202.
        float p = (maxY - dependency.getY())/*当前上移的距离*/
                / scrollDistance;//计划移动的距离
        if (p > 1) {
            p = 1;
        } else if (p < 0) {
            p = 0;
        }
        float y = dependency.getY();//文本框顶部的Y
        int newWidth = (int) (minWidth + (fullWidth - minWidth) * (1 - p));//新宽度=最小宽度+已经加过的宽度
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.width = newWidth;//未上移时为全宽，上移完成时为最小宽度
        //当新宽度小于全宽度时，隐藏第二个子view
        if (newWidth < fullWidth) {
            // Reads the second child, so the item needs at least two children.
            child.getChildAt(1).setVisibility(View.GONE);
        } else {
            child.getChildAt(1).setVisibility(View.VISIBLE);
        }

        //起始位置
        if (startX == 0) {
            startX = child.getX();
        }
        if (startY == 0) {
            startY = child.getY();
        }
        //拍图翻译的最终位置，只能获取一次
        if (targetX == 0 && child.getId() == R.id.take_pictures_translation) {
            if (ETApplication.currentActivity != null) {//screenWidth
                // Set only while ETApplication.currentActivity is non-null; until then targetX
                // stays 0 and the item interpolates toward X 0.
                targetX = DensityUtil.getDisplayWidth(ETApplication.currentActivity) - DensityUtil.dip2px(child.getContext(), 132);//屏幕宽减132dp是最终位置
            }
        }
        if (targetY == 0) {//45dp
            targetY = DensityUtil.dip2px(child.getContext(), 45);
        }

        //拍图翻译部分水平移动到目标位置
        if (child.getId() == R.id.take_pictures_translation) {
            child.setX(targetX + (startX - targetX) * (1 - p));
        } else {
            //其他条目保持右边不动，调整左边
            child.setLeft(child.getRight() - newWidth);
        }
        //垂直移动到目标位置
        child.setY(targetY + (startY - targetY) * (1 - p));
        child.setLayoutParams(params);
        return true;
    }

}
