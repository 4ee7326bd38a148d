/*
 * Lets the user drag the layout's first child within the layout, and reports a touch that lands
 * outside that child through FinishListener. onTouchEvent keeps a small state: ACTION_DOWN on the
 * child enters DRAGGING and records the point. Each ACTION_MOVE then shifts the child by the
 * finger's movement since the previous event. ACTION_UP or ACTION_CANCEL returns to IDLE. The hit
 * test uses the child's current position, so a child moved by earlier drags is hit where it now
 * is.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

/**
 * 可拖动第一个子 View 的布局，按下点不在子 View 上时回调 FinishListener
 */

public class DragLayout extends RelativeLayout {
    private static final String TAG = "TestViewGroup";
    private float lastX, lastY;
    private int rightSpace;
    private int leftSpace;
    private int statusBarHeight;
    private int topSpace;
    private int bottomSpace;
    /**
     * Starts as null rather than IDLE. Every check compares only against DRAGGING, so null acts
     * like IDLE.
     */
    DragState dragState;
    private View draggedChild;
    private FinishListener finishListener;

    interface FinishListener {
        void onFinish();
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    enum DragState {
        IDLE,           // 未处于拖拽状态
        DRAGGING;       // 正在拖拽
    }

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; it is called on every move
     * event.
     */
    public static int getStatusBarHeight(Context context){
        Resources resources = context.getResources();
        int height = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android")
        );
        return height;
    }

    /**
     * Needs at least one child; the hit rectangle is the first child's bounds in this layout's
     * coordinates. draggedChild is set on any hit, but a drag starts only when not already
     * dragging.
     */
    private boolean canStartDrag(MotionEvent ev) {
        // 确定坐标点是否在子View的拖动区域，在时才开启拖动状态
        Rect hotRect = new Rect();              // 定义了一个矩形热点区域
        boolean inHotRect = false;              // 记录坐标点是否在热点区域内
        // 通过getChildAt(index)来获得自定义ViewGroup的子View，index按照XML文件中布局的指定顺序来
        View child = getChildAt(0);
        // 获取子View左上角的坐标
        int childX = (int) child.getX();
        int childY = (int) child.getY();
        hotRect.set(childX, childY, childX + child.getWidth(),
                childY + child.getHeight());
        // 判断手指手按下去的坐标点是否在热点区域内，是则开启拖拽
        inHotRect = hotRect.contains((int) ev.getX(), (int) ev.getY());
        if (inHotRect) {
            draggedChild = child;
        }
        return inHotRect && (dragState != DragState.DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch outside the child declines the gesture, so this view
                // gets no further events from it. The listener is notified first.
                if (!canStartDrag(event)) {
                    if(finishListener != null){
                        finishListener.onFinish();
                    }
                    return false;
                }
                dragState = DragState.DRAGGING;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                statusBarHeight = getStatusBarHeight(getContext());
                // Movement since the previous event, truncated to whole pixels.
                int dx = (int) (event.getX() - lastX);
                int dy = (int) (event.getY() - lastY);
                if (dragState == DragState.DRAGGING && draggedChild != null) {
                    // These are the gaps left on each side after the move, floored at 0; the top
                    // gap excludes the status bar height. An axis's move is dropped when either
                    // gap on that axis would be 0. For example, left 5 and dx -8 give max(-3, 0) =
                    // 0, so dx becomes 0 and the child stays put.
                    leftSpace = Math.max(draggedChild.getLeft() + dx, 0);
                    rightSpace = Math.max(getRight() - draggedChild.getRight() - dx, 0);
                    topSpace = Math.max(draggedChild.getTop() + dy - statusBarHeight, 0);
                    bottomSpace = Math.max(getBottom() - draggedChild.getBottom() - dy, 0);
                    dx = leftSpace > 0 && rightSpace > 0 ? dx : 0;
                    dy = topSpace > 0 && bottomSpace > 0 ? dy : 0;
                    ViewCompat.offsetLeftAndRight(draggedChild, dx);
                    ViewCompat.offsetTopAndBottom(draggedChild, dy);
                    Log.e(TAG,"" + dy);
                    // The last point updates only while dragging, so each move is measured from
                    // the previous event.
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragState == DragState.DRAGGING) {
                    dragState = DragState.IDLE;
                    draggedChild = null;
                }
                break;
        }
        // Every event is consumed except an ACTION_DOWN that misses the child.
        return true;
    }
}
