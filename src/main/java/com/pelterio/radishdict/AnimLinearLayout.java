/*
 * Builds one combined AnimatorSet from a per-child fade-and-slide. Opening takes each child from
 * transparent and raised to opaque at rest; reverse does the opposite, and the last child starts
 * first. The listener is attached to the combined set, so it hears when the whole sequence ends.
 */
package com.pelterio.radishdict;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单容器：子项依次淡入并下滑展开，reverse 为 true 时依次收起
 */
public class AnimLinearLayout extends LinearLayout {
    private static final long ITEM_DURATION = 150;
    private static final long ITEM_DELAY = 40;

    public AnimLinearLayout(Context context) {
        super(context);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation(Animator.AnimatorListener listener, boolean reverse) {
        List<Animator> animators = new ArrayList<>();
        // Negative, so the offset is upward: 8dp, which is 24px at density 3.
        float distance = -8 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int order = reverse ? getChildCount() - 1 - i : i;
            AnimatorSet item = new AnimatorSet();
            item.playTogether(
                    ObjectAnimator.ofFloat(child, "alpha", reverse ? 1f : 0f, reverse ? 0f : 1f),
                    ObjectAnimator.ofFloat(child, "translationY", reverse ? 0f : distance, reverse ? distance : 0f));
            item.setDuration(ITEM_DURATION);
            // With 4 children, each item lasts 150 ms and starts 40 ms after the previous one, so
            // the whole set ends at 3*40+150 = 270 ms.
            item.setStartDelay(order * ITEM_DELAY);
            animators.add(item);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
