/*
 * Lets a RecyclerView size itself to its content by measuring item views itself instead of taking
 * the parent's bounds. onMeasure walks every adapter position and asks measureFirstChild to
 * measure the view at position 0 into the shared measuredSize buffer. It then adds up the results
 * along the orientation: widths add up when horizontal and heights when vertical, while the
 * cross-axis size comes from the first pass. An EXACTLY spec then overrides the summed size on
 * that axis.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "FullyLinearLayoutManager";

    /**
     * Scratch buffer reused by every measure pass. Index 0 holds the width and index 1 the height,
     * both including margins.
     */
    private int[] measuredSize = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Measures the first child view.
     *
     * @param recycler
     * @param position   unused; the child at position 0 is always measured.
     * @param widthSpec
     * @param heightSpec
     * @param measureRst 0: childView's width ；1: childView's height
     */
    private void measureFirstChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measureRst) {
        // Any exception from fetching or measuring the view is swallowed. measureRst then keeps
        // whatever it held before, including values from an earlier item or pass.
        try {
            // childView
            View child = recycler.getViewForPosition(0);
            if (child != null) {
                // As childView is the first layout item, it's coordinator set to 0
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                child.measure(childWidthSpec, childHeightSpec);
                measureRst[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measureRst[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // The view goes back to the recycler so the later layout pass can reuse it.
                recycler.recycleView(child);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Get RecyclerView's width and height from widthSpec and heightSpec
        int measuredWidth = 0;
        int measuredHeight = 0;

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            // Each iteration measures the view at position 0, so the total is the item count times
            // that view's size plus margins. For example, three items whose first view is 48px
            // tall give 144px in vertical mode.
            measureFirstChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                measuredWidth = measuredWidth + measuredSize[0];
                if (i == 0) {
                    measuredHeight = measuredSize[1];
                }
            } else {
                measuredHeight = measuredHeight + measuredSize[1];
                if (i == 0) {
                    measuredWidth = measuredSize[0];
                }
            }
        }
        // EXACTLY replaces the content width with the spec size and then falls through into the
        // empty cases. AT_MOST and UNSPECIFIED keep the content width, even when it exceeds
        // widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
