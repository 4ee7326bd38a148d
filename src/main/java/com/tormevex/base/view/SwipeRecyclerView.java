/*
 * Stacks a SwipeRefreshLayout holding a RecyclerView above a hidden footer text, with the list
 * taking all the remaining height. A pull gesture and setRefreshing(true) both call the listener's
 * onRefresh. A downward scroll that reaches the end calls loadMore, which shows the footer and
 * sets loadingMore. The caller ends each cycle with setRefreshing(false) after a refresh and
 * stopLoadingMore after a load, because loadMore stays blocked while either state is active.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormevex.base.util.DensityUtil;

/**
 * 下拉刷新、滑到底部加载更多的列表：SwipeRefreshLayout 里一个 RecyclerView，下面一行“加载中”。
 * 布局管理器由使用者设置。加载更多在 stopLoadingMore 之前只触发一次。
 */
public class SwipeRecyclerView extends LinearLayout {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final TextView footView;
    private OnLoadListener onLoadListener;
    /**
     * Only gates loadMore; turning it off does not hide a footer that is already showing.
     */
    private boolean loadMoreEnable = true;
    private boolean loadingMore;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the refresh layout fill whatever space the footer leaves.
        addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        footView = new TextView(context);
        footView.setText("正在加载...");
        footView.setTextColor(Color.GRAY);
        footView.setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(context, 10);
        footView.setPadding(0, pad, 0, pad);
        footView.setVisibility(GONE);
        addView(footView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onLoadListener != null) onLoadListener.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to scrolling toward the end, and canScrollVertically(1) false
                // means the bottom is reached; layout passes with dy 0 never trigger it.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Also skipped while a refresh runs, so this path never starts a load-more during a
        // refresh.
        if (!loadMoreEnable || loadingMore || swipeRefreshLayout.isRefreshing() || onLoadListener == null) {
            return;
        }
        loadingMore = true;
        footView.setVisibility(VISIBLE);
        onLoadListener.onLoadMore();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    public void setRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Turning refreshing on starts a refresh, as a pull does.
     */
    public void setRefreshing(boolean refreshing) {
        // Checked before the state changes, so onRefresh runs only on a false-to-true change;
        // SwipeRefreshLayout.setRefreshing does not notify its own listener, hence the explicit
        // call.
        boolean start = refreshing && !swipeRefreshLayout.isRefreshing();
        swipeRefreshLayout.setRefreshing(refreshing);
        if (start && onLoadListener != null) onLoadListener.onRefresh();
    }

    public void stopLoadingMore() {
        loadingMore = false;
        footView.setVisibility(GONE);
    }

    /**
     * These only toggle the footer and leave loadingMore as it is, so unlike stopLoadingMore they
     * do not allow another load.
     */
    public void setmFootViewGone() {
        footView.setVisibility(GONE);
    }

    public void setmFootViewVisible() {
        footView.setVisibility(VISIBLE);
    }
}
