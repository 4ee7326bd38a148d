/*
 * Extends ListView with pull-to-refresh and load-more, reporting both through IXListViewListener.
 * onTouchEvent records where a press starts while the top is visible, and it calls onRefresh on
 * release after a long enough downward pull. Load-more can start from the view's own scroll-state
 * callback or from a click on the footer; both go through startLoadMore. startLoadMore checks the
 * shared loadingMore flag, which blocks repeat calls until stopLoadMore clears it.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;

/**
 * 可下拉刷新、上拉加载更多的 ListView：在顶部往下拉过 80dp 触发 onRefresh；
 * 滑动停在最后一行（或点底部的“加载更多”）触发 onLoadMore，到 stopLoadMore 之前只触发一次。
 */
public class EListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean pullRefreshEnable = true;
    /**
     * Set by startLoadMore and cleared only by stopLoadMore; while it is true, onLoadMore is not
     * called again.
     */
    private boolean loadingMore;
    /**
     * Holds the Y of an ACTION_DOWN that began with the first row visible; -1 means no refresh
     * pull is being tracked.
     */
    private float downY = -1;

    public EListView(Context context) {
        this(context, null);
    }

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        int pad = DensityUtil.dip2px(context, 12);
        footer.setPadding(0, pad, 0, pad);
        footer.setText("加载更多");
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer is not selectable and stays GONE until setPullLoadEnable(true) shows it.
        addFooterView(footer, null, false);
        // the pull-to-refresh row above the list: the list's rows start at position 1
        addHeaderView(new View(context), null, false);
        // Registered through super so the view receives its own scroll-state changes; a later
        // setOnScrollListener call on this view would replace it.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText("加载更多");
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || listener == null) return;
        loadingMore = true;
        footer.setText("正在加载...");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a press that starts while position 0, the blank header, is visible can begin a
            // refresh pull.
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (downY >= 0 && pullRefreshEnable && listener != null
                    && ev.getY() - downY > DensityUtil.dip2px(getContext(), 80) && getFirstVisiblePosition() == 0) {
                listener.onRefresh();
            }
            downY = -1;
        }
        // Every event still reaches ListView, so the refresh check never blocks normal scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when the list comes to rest with its last position on screen; getCount includes
        // the header and footer rows.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
