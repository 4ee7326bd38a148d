/*
 * Lets each row of a vertical list be dragged left to reveal a menu, by horizontally scrolling the
 * row's own content. On ACTION_DOWN, onInterceptTouchEvent records the touched row and closes any
 * other open row. It then takes over the gesture once horizontal movement or velocity dominates.
 * After that, onTouchEvent scrolls the row with the finger and, on release, starts a Scroller that
 * settles the row fully open or closed; computeScroll applies the Scroller's position frame by
 * frame. The touched row, maxScrollX, the swiping flag and the open position are shared across
 * these calls, and all but the open position are reset at the end of each swipe. The layout
 * manager must be a LinearLayoutManager, and a row slides only when it is a ViewGroup with exactly
 * two children, content and menu.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SlideDeleteRecyclerView extends RecyclerView {

    private static final String TAG = "SlideDeleteRecycerView";

    /**
     * 跟踪手指滑动速度的VelocityTracker对象
     * {@link #onTouchEvent(MotionEvent)}
     */
    private VelocityTracker velocityTracker;

    /**
     * 是否已判定为横向滑动，判定后由本控件拦截并处理后续触摸事件
     * {@link #onTouchEvent(MotionEvent)}
     */
    private boolean swiping;

    /**
     * 触发滑动判定的最小滑动距离
     */
    private int touchSlop;

    /**
     * 判定滑动及释放手指后item滚动方向(打开、关闭)的滑动速率阈值
     */
    private static final int FLING_VELOCITY_THRESHOLD = 600;

    /**
     * onInterceptTouchEvent中，记录点击的item位置
     * @see #pointToPosition(int, int)
     */
    private int touchedPosition;

    /**
     * 无位置的标志值
     */
    private static final int NO_POSITION = -1;

    /**
     * 上一次触摸的x坐标及手指按下位置的原始点记录
     */
    private float lastX, downX, downY;

    /**
     * 当前点击的item的根ViewGroup
     */
    private ViewGroup touchedItemView;

    /**
     * 子元素的点击区域
     */
    private Rect childHitRect;

    /**
     * 当前执行滚动的item的总计可滚动x
     */
    private int maxScrollX;

    /**
     * 当前点开的位置
     */
    private int openMenuPosition;
    /**
     * Returned by pointToPosition when no row is hit, and stored in openMenuPosition when no menu
     * is open. It has the same value as NO_POSITION, so the two are compared interchangeably.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Drives the settle animation after release. Its offsets are applied to touchedItemView in
     * computeScroll.
     */
    private Scroller scroller;

    /**
     * 用于抽象item的滑动开启前的操作拦截、定制的接口
     */
    private OnItemSlideListener listener;

    public SlideDeleteRecyclerView(Context context) {
        this(context, null);
    }

    public SlideDeleteRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDeleteRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The minimum finger travel before a drag can be judged horizontal.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * 获取VelocityTracker对象并记录触摸事件
     * {@link #onTouchEvent(MotionEvent)}
     */
    private void trackVelocity(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
    }

    /**
     * 释放VelocityTracker对象
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 返回触摸点所在子元素的position，没有则返回INVALID_POSITION
     */
    public int pointToPosition(int x, int y) {
        // Children are scanned from last to first, and a child index becomes an adapter position
        // by adding the first visible position. For example, with first visible position 7, a hit
        // on child 2 returns 9.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition(); //获取当前显示第一个元素的位置

        Rect frame = childHitRect;
        // The hit rect is created once and reused, so no Rect is allocated per touch.
        if (frame == null) {
            childHitRect = new Rect();
            frame = childHitRect;
        }

        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return firstPos + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * 获取当前打开了滑动菜单的position
     */
    public int getOpenMenuPosition() {
        return openMenuPosition;
    }

    public boolean isSwiping() {
        return swiping;
    }

    /**
     * 收起已经打开的menu
     */
    public void closeOpenMenu() {
        // Acts only on the last touched row, and it snaps the row back to 0 at once instead of
        // animating.
        if (touchedItemView != null && touchedItemView.getScrollX() != 0) {
            openMenuPosition = -1;
            touchedItemView.scrollTo(0, 0); //收起menu
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        trackVelocity(e);

        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running settle animation so that computeScroll stops moving the row
                // during the new gesture.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                downX = x;
                downY = y;

                touchedPosition = pointToPosition(x, y);
                // This must run before touchedItemView is reassigned below, because closeOpenMenu
                // acts on the previously touched row.
                if (touchedPosition != openMenuPosition) {
                    closeOpenMenu();
                }
                if (touchedPosition != NO_POSITION) {
                    ViewGroup lastTouchedItemView = touchedItemView;
                    // Turns the adapter position back into a child index by using the same first
                    // visible position as pointToPosition.
                    touchedItemView = (ViewGroup) getChildAt(touchedPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
                    if (lastTouchedItemView != null && touchedItemView != lastTouchedItemView && lastTouchedItemView.getScrollX() != 0) {
                        lastTouchedItemView.scrollTo(0, 0);  //收起上一个点击item的menu
                    }
                    if(touchedItemView.getChildCount() == 2){  // 只有一个主显示视图+一个menu视图的情况下，才初始化maxScrollX，否则非法值，在move中不予滑动处理
                        // The menu width sets how far the row may scroll; a 240 px menu allows
                        // scrollX from 0 to 240.
                        maxScrollX = touchedItemView.getChildAt(1).getWidth();
                    }else{
                        maxScrollX = -1;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Velocity is in pixels per second. A horizontal fling faster than 600 that also
                // outruns the vertical speed claims the gesture even before the slop is crossed.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                if (Math.abs(xVelocity) > FLING_VELOCITY_THRESHOLD && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    swiping = true;
                    return true;
                }

                // Otherwise the gesture is claimed once horizontal travel reaches the slop and
                // exceeds vertical travel. For example, with slop 8, dx 12 and dy 5, the gesture
                // is intercepted.
                if (Math.abs(x - downX) >= touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    swiping = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only a claimed swipe on a hit row is handled here; every other event goes to normal list
        // handling.
        if (swiping && touchedPosition != NO_POSITION) {
            // The listener can veto the swipe for this row. The state is then cleared and false is
            // returned, so the rest of the gesture is not slid.
            if (listener != null && !listener.onStart(touchedPosition)){
                maxScrollX = -1;
                swiping = false;
                touchedPosition = NO_POSITION;
                return false;
            }
            float x = e.getX();
            trackVelocity(e);
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if(maxScrollX != -1){
                        // dx is positive when the finger moves left, which increases scrollX and
                        // reveals more of the menu.
                        float dx = lastX - x;
                        //滑动范围限制大于0、小于最大可滚动宽度
                        if(touchedItemView.getScrollX() + dx <= maxScrollX && touchedItemView.getScrollX() + dx > 0){
                            touchedItemView.scrollBy((int) dx, 0);
                        }
                        // lastX advances even when the move was dropped, so an overshooting step
                        // is skipped rather than clamped to the limit.
                        lastX = x;
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(maxScrollX != -1){
                        int scrollX = touchedItemView.getScrollX();
                        velocityTracker.computeCurrentVelocity(1000);
                        if(velocityTracker.getXVelocity() < -FLING_VELOCITY_THRESHOLD){ //释放后，根据滑动方向和速率，判定手指释放后item的自动滚动为打开还是收起
                            // The duration in milliseconds equals the distance in pixels, so
                            // opening the remaining 240 px takes 240 ms.
                            scroller.startScroll(scrollX, 0, maxScrollX - scrollX, 0, Math.abs(maxScrollX - scrollX));
                            openMenuPosition = touchedPosition;  //标记当前打开菜单的位置
                        }else if(velocityTracker.getXVelocity() >= FLING_VELOCITY_THRESHOLD){ //快速向右滑动，收起menu
                            scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                            openMenuPosition = INVALID_POSITION;
                        }else{
                            // For example, with maxScrollX 240, a scrollX of 130 reaches the 120
                            // midpoint and the row opens; a scrollX of 100 closes it.
                            if(scrollX >= maxScrollX / 2){  //menu划出过半则打开，否则收起
                                scroller.startScroll(scrollX, 0, maxScrollX - scrollX, 0, Math.abs(maxScrollX - scrollX));
                                openMenuPosition = touchedPosition;  //标记当前打开菜单的位置
                            }else{
                                scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                                openMenuPosition = INVALID_POSITION;
                            }
                        }
                        // Schedules a draw, and the draw calls computeScroll, which runs the
                        // animation started above.
                        invalidate();
                    }
                    //还原状态
                    maxScrollX = -1;
                    swiping = false;
                    touchedPosition = NO_POSITION;
                    releaseVelocityTracker();
                    return true;
            }
            return true;
        }
        // Releases the tracker that was filled during interception before normal list handling
        // takes over.
        releaseVelocityTracker();
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        //根据Scroller的当前位置更新item的滚动
        if (scroller.computeScrollOffset()) {
            touchedItemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Requesting another draw keeps computeScroll being called until the Scroller reports
            // that it has finished.
            invalidate();
        }
    }

    public void setOnItemSlideListener(OnItemSlideListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the touched position for each event of a claimed swipe before that event is
     * handled. Returning false cancels the swipe.
     */
    public interface OnItemSlideListener {
        boolean onStart(int position);
    }

}
