/*
 * Builds a horizontally scrollable row of equal-width text tabs from a ViewPager adapter's titles
 * and keeps it in step with the pager. setViewPager must be called once the pager has an adapter.
 * It moves this listener from any previous pager to the new one, rebuilds the tabs and reads the
 * current page. On each page selection the shared current index changes, updateTabs recolours the
 * tab text, the strip scrolls toward the tab and the event is passed on. onDraw paints a bottom
 * underline, short dividers between tabs and the indicator under the current tab. The color and
 * height setters only store values and redraw.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tormevex.base.util.DensityUtil;

/**
 * ViewPager 的标签栏：每页一个标签（文字取 getPageTitle），当前页文字变色、下方有指示条；点标签切页。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private int current;
    private int indicatorColor = 0xFFFF0000;
    private int dividerColor = 0x1A000000;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFFFF0000;
    /**
     * Heights are in pixels: 3dp and 1dp are converted in the constructor, and the setters take
     * raw px values.
     */
    private int indicatorHeight;
    private int underlineHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab container to the strip width, so the weight-1 tabs share
        // that width when they fit.
        setFillViewport(true);
        // As a ViewGroup this view would skip onDraw by default, and the underline, dividers and
        // indicator would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        indicatorHeight = DensityUtil.dip2px(context, 3);
        underlineHeight = DensityUtil.dip2px(context, 1);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager stops its page changes from moving this strip.
        if (this.pager != null) this.pager.removeOnPageChangeListener(this);
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        tabsContainer.removeAllViews();
        int pad = DensityUtil.dip2px(getContext(), 12);
        // The adapter must be set by now; the tab count is fixed at this call, so a later change
        // to the adapter's pages needs another setViewPager.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field rather than a captured pager, so a click goes to whichever
                    // pager is attached at that moment.
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        current = pager.getCurrentItem();
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == current ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the whole tab container, which can be wider than the visible strip
        // once it scrolls.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 1; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // A 1px divider sits just left of every tab except the first, covering the middle half
            // of the height.
            canvas.drawRect(tab.getLeft() - 1, height / 4f, tab.getLeft(), height * 3 / 4f, paint);
        }
        // getChildAt returns null when current has no matching tab, for example before any tabs
        // exist, and the indicator is then skipped.
        View tab = tabsContainer.getChildAt(current);
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        updateTabs();
        View tab = tabsContainer.getChildAt(position);
        // Scrolls so the selected tab's left edge sits a third of the way in; for example, a tab
        // at 600 in a 480-wide strip scrolls to 440.
        if (tab != null) smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        // The resource variants resolve the color id with ContextCompat and hand the result to the
        // plain setter.
        setIndicatorColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setTextColorResource(int resId) {
        setTextColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setSelectedTextColorResource(int resId) {
        setSelectedTextColor(ContextCompat.getColor(getContext(), resId));
    }
}
