/*
 * Turns a ScrollView into a picker by filling a vertical container with one fixed-height text row
 * per item, plus offset blank rows above and below. The height is forced to 2*offset+1 rows, so
 * scroll position Y selects item round(Y / itemHeight). onScrollChanged keeps selectedIndex in
 * step with that and restyles the rows. On finger release, a polling runnable waits for scrolling
 * to stop, then smooth-scrolls to the selected row. Call setOffset and setItemsHeight before
 * setItems, because the rows are built with their values.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：中间一行是选中项（字大、颜色深），上下各显示 offset 行；松手后停到最近的一行。
 */
public class WheelView extends ScrollView {
    private final LinearLayout container;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    private int maxTextSize = 18;
    private int downSpeed = 1;
    private int selectedIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = DensityUtil.dip2px(context, 40);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItemsHeight(int px) {
        this.itemHeight = px;
    }

    public void setMaxTextSize(int sp) {
        this.maxTextSize = sp;
    }

    // 惯性滑动的速度除以 downSpeed
    public void setDownSpeed(int downSpeed) {
        this.downSpeed = Math.max(1, downSpeed);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        container.removeAllViews();
        // Builds items.size() + 2*offset rows; 5 items with offset 1 give 7 rows, with the first
        // and last left blank so the end items can reach the middle.
        for (int i = 0; i < items.size() + offset * 2; i++) {
            int index = i - offset;
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setText(index >= 0 && index < items.size() ? items.get(index) : "");
            container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Keeps the previous selection while it is still in range, otherwise clamps to the last
        // item; an empty list gives 0.
        setSeletion(Math.min(selectedIndex, Math.max(0, items.size() - 1)));
        requestLayout();
    }

    public void setSeletion(final int index) {
        selectedIndex = index;
        refreshRows();
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout; before that the content has no height and the
                // scroll would be clamped short.
                scrollTo(0, index * itemHeight);
            }
        });
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 2*offset+1 rows whatever the parent asks; offset 1 with
        // 40dp rows gives 120dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (items.isEmpty()) return;
        // Picks the row nearest to the scroll offset, clamped to the item range; itemHeight 80
        // with scrollY 130 rounds 1.625 to 2.
        int index = Math.max(0, Math.min(items.size() - 1, Math.round(t / (float) itemHeight)));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshRows();
        }
    }

    private void refreshRows() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView row = (TextView) container.getChildAt(i);
            // Row i shows item i - offset, so the selected item sits in row selectedIndex +
            // offset.
            boolean selected = i - offset == selectedIndex;
            // Unselected rows use 80% of the size, so 18sp becomes 14.4sp.
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? maxTextSize : maxTextSize * 0.8f);
            row.setTextColor(selected ? Color.BLACK : Color.LTGRAY);
        }
    }

    @Override
    public void fling(int velocityY) {
        // Integer division, never by zero because the setter keeps downSpeed at least 1; velocity
        // 3000 with downSpeed 4 flings at 750.
        super.fling(velocityY / downSpeed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Posted rather than run directly, so polling starts after super has begun any fling
            // for this release.
            post(snap);
        }
        return super.onTouchEvent(ev);
    }

    // 滚动停下后对齐到选中的一行
    private final Runnable snap = new Runnable() {
        // Last sampled scroll Y; it is reset to -1 after each snap, so the next release always
        // waits at least one 50 ms round.
        private int lastY = -1;

        @Override
        public void run() {
            // Re-samples every 50 ms; two equal readings in a row mean scrolling has stopped.
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
            } else {
                lastY = -1;
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };
}
