/*
 * Adds a damped pull-down to the standard AppBarLayout scrolling. When the bar is fully expanded
 * and a touch drag goes downward, the whole CoordinatorLayout is moved down instead, and later
 * drags while it is shifted move it back before normal scrolling resumes. onLayoutChild records
 * the bar height, which onNestedPreScroll compares with the bar bottom to detect full expansion.
 * When nested scrolling stops, the parent is animated back to Y 0. The animator's end or cancel
 * clears the drag total and the animating flag, and a new pre-scroll cancels a running return.
 */
package com.pelterio.radishdict.layoutbehavior;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class MyAppBarBehavior extends AppBarLayout.Behavior {

    /**
     * 当前的累计拖动距离
     */
    private float totalDragDistance;
    /**
     * AppBarLayout高度，用来判断是否完全展开
     */
    private int appBarHeight;
    /**
     * 该行为是否正在进行动画中
     */
    private boolean animating;
    /**
     * 还原位置动画
     */
    private ObjectAnimator restoreAnimator;
    /**
     * 减速插值器
     */
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(0.01f);


    public MyAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after every layout, so the stored height follows the current one; the bar bottom equals
     * it only while the bar's top sits at 0, since bottom is top plus height.
     */
    private void recordHeight(AppBarLayout appBarLayout) {
        appBarHeight = appBarLayout.getHeight();
    }

    /**
     * Creates a new 150 ms animator on each call. When the target is already at Y 0 nothing
     * starts, so totalDragDistance and animating keep their values.
     */
    private void animateToTop(View target) {
        if (target.getY() == 0) return;
        animating = true;
        restoreAnimator = ObjectAnimator.ofFloat(target, View.Y, target.getY(), 0).setDuration(150);
        restoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                totalDragDistance = 0;
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel comes from a new drag in onNestedPreScroll; the parent stays where the
                // animation stopped, while the drag total restarts at 0.
                totalDragDistance = 0;
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        restoreAnimator.start();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout child, int layoutDirection) {
        boolean res = super.onLayoutChild(parent, child, layoutDirection);
        recordHeight(child);
        return res;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  @NonNull AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        //只考虑了竖直方向

        //上滑 dy>0
        //下滑 dy<0

        if (animating) {
            //滑动时取消正在进行的还原动画
            restoreAnimator.cancel();
        }
        // Damping example: a first drag of dy -30 makes the total 30, and 100/30 is capped to 1,
        // so the parent moves 30 px. With the total at 200, dy -20 gives 220 and a factor of about
        // 0.45, so it moves about 9 px. This branch neither writes consumed nor calls the
        // superclass.
        if (appBarHeight == child.getBottom() && dy < 0 && type == ViewCompat.TYPE_TOUCH) {
            //在appbar完全展开的情况下下滑，这时候会对coordinatorlayout产生一向下的位移。
            //累计下拉距离
            totalDragDistance -= dy;
            //阻尼系数，拖动越远位移越小，最大为1
            float move = 100f / totalDragDistance;
            if (move > 1) {
                move = 1;
            }
            //对整个coordinatorlayout施加位移。
            coordinatorLayout.setY(coordinatorLayout.getY() + -dy * move);
        } else if (coordinatorLayout.getY() > 0 && type == ViewCompat.TYPE_TOUCH) {
            //已经是下移的状态了。继续下滑或上滑，需要把作用目标改为整个coordinatorlayout。不传给其他层处理了。
            totalDragDistance -= dy;
            // Moves the parent one to one, without damping. Example: Y 50 and an upward dy 80 give
            // -30, so only 50 is consumed and Y snaps to 0; Y 50 and dy 20 give 30, and all 20 is
            // consumed.
            float translateY = coordinatorLayout.getY() - dy;
            if (translateY < 0) {
                //已回到原位，只消耗移回原位所需的距离
                consumed[1] = (int) (dy + translateY);//等同于coordinatorlayout原本的Y值
                // 直接合拢到初始位置
                totalDragDistance = 0;
                translateY = 0;//其实就是原位
            } else {
                //这种情况还在中间，处于空中位置，则本次dy全部被消耗了。
                consumed[1] = dy;
            }
            //修改coordinatorlayout的显示位置，这样显示内容就跟着移动了
            coordinatorLayout.setY(translateY);
        } else {
            //正常滑动，交给父类处理
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }


    /**
     * Runs for both touch and fling stops, because the type is not checked here.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        //滑动结束了，开始还原位置
        animateToTop(coordinatorLayout);
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }
}
