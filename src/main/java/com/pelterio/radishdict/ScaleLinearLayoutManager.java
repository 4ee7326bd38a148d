/*
 * A LinearLayoutManager that shrinks and fades each child by its distance from the middle of the
 * list along the current orientation, after every layout and scroll. When scrolling stops, the
 * snap helper aligns the nearest child to the middle. Children that are TextViews also have their
 * scale passed to the ScaleListener so callers can restyle them.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ScaleLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scale and alpha for a child at least half the list's size away from the middle; a child
     * exactly at the middle gets 1.
     */
    private float minScale = 0.7f;
    private LinearSnapHelper snapHelper;
    private ScaleListener scaleListener;

    public ScaleLinearLayoutManager(Context context) {
        super(context);
        // Each constructor creates the snap helper, since onAttachedToWindow uses it without a
        // check.
        snapHelper = new LinearSnapHelper();
    }

    public ScaleLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        snapHelper = new LinearSnapHelper();
    }

    public ScaleLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        snapHelper = new LinearSnapHelper();
    }


    private void scaleChildrenHorizontally() {
        float halfScreenWidth = getWidth() / 2f;

        for (int i = 0, count = getChildCount(); i < count; i++) {

            final View child = getChildAt(i);

            // Offset of the child's center from the list's middle, using decorated edges so item
            // decorations count toward the child's size.
            float childCenter = ((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f) - halfScreenWidth;


            // 计算childCenter偏离中心线的绝对值
            float distanceFromCenter = Math.abs(childCenter);

            // 如果childView偏离中心线超过RecyclerView宽度的一半，那么就将它的scale设置成最小值minScale
            // 否则，就根据distanceFromCenter计算minScale到1f之间的值
            float scale = -(1f - minScale) * Math.min(halfScreenWidth, distanceFromCenter) / halfScreenWidth + 1f;
            // Example with minScale 0.7: width 1000 gives a half of 500. A child 250 px from the
            // middle gets -0.3*250/500+1 = 0.85, and one 600 px away is capped at 500 and gets
            // 0.7.
            child.setScaleX(scale);
            child.setScaleY(scale);
            // Alpha reuses the scale, so with the default minScale the farthest children are also
            // 70% opaque.
            child.setAlpha(scale);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (scaleListener != null)
                    scaleListener.onScale(scale, textView);

            }

        }
    }

    private void scaleChildrenVertically() {
        float halfScreenHeight = getHeight() / 2f;

        for (int i = 0, count = getChildCount(); i < count; i++) {

            final View child = getChildAt(i);

            float childCenter = ((getDecoratedTop(child) + getDecoratedBottom(child)) / 2f) - halfScreenHeight;

            // 计算childCenter偏离中心线的绝对值
            float distanceFromCenter = Math.abs(childCenter);

            // 如果childView偏离中心线超过RecyclerView高度的一半，那么就将它的scale设置成最小值minScale
            // 否则，就根据distanceFromCenter计算minScale到1f之间的值
            float scale = -(1f - minScale) * Math.min(halfScreenHeight, distanceFromCenter) / halfScreenHeight + 1f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(scale);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (scaleListener != null)
                    scaleListener.onScale(scale, textView);
            }

        }
    }

    public void setScaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    /**
     * 关联SnapHelper，使滑动停止时子项对齐到中心
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    //在这里对子View的进行计算处理，比如缩放
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // During pre-layout the pass returns without scaling, so scaling is applied on the real
        // layout pass.
        if (getItemCount() < 0 || state.isPreLayout()) {
            return;
        }

        // Only the axis that scrolls drives the scale.
        if (getOrientation() == HORIZONTAL) {
            scaleChildrenHorizontally();
        } else if (getOrientation() == VERTICAL) {
            scaleChildrenVertically();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs after the scroll moves the children, so it reflects their positions after
        // dx.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildrenHorizontally();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // As in the horizontal case, scaling runs after the scroll so it uses the new child
        // positions.
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildrenVertically();
        return scrolled;
    }

    public interface ScaleListener {
        void onScale(float scale, TextView childView);
    }


}
