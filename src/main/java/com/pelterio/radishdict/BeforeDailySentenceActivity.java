/*
 * Shows a paged list of daily articles with pull-to-refresh and load-more. On the first resume it
 * fills the adapter from the local daily cache and then turns on the refresh indicator. Refresh
 * and load-more both call loadSentences, which requests page pageIndex of PAGE_SIZE items and
 * either replaces or appends the result. pageIndex and the two enable flags on the list are state
 * shared by the scroll listener and the network callbacks.
 */
package com.pelterio.radishdict;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.ebase.data.TataActicle;

import java.util.List;

import com.githang.statusbar.StatusBarCompat;

public class BeforeDailySentenceActivity extends ETActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the live screen or is null.
     */
    public static BeforeDailySentenceActivity instance;
    private static final String TAG = "BeforeDailySentenceActi";

    public static final int PAGE_SIZE = 7;
    private SwipeRecyclerView recyclerView;
    private TextView failView;
    private ImageView backButton;
    private DailySentenceAdapter adapter;
    //下一步要读取的第几页，每7个一页，第一页就是0
    private int pageIndex = 0;

    /**
     * True only until the first onResume, so the cache load and the refresh indicator happen once
     * and not on every return to the screen.
     */
    private boolean isResume = true;

    private void init() {
        failView = (TextView) findViewById(R.id.fail);
        backButton = (ImageView) findViewById(R.id.action_bar_back);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.sentences);
        adapter = new DailySentenceAdapter(PAGE_SIZE, mInstance);
        recyclerView.setAdapter(adapter);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging, so the next response replaces the items instead of
                // appending. Load-more is switched off meanwhile so both loads never run together.
                pageIndex = 0;
                recyclerView.setLoadMoreEnable(false);
                loadSentences();
            }

            @Override
            public void onLoadMore() {
                // Load-more blocks refresh so a page cannot be appended after a refresh has
                // already reset pageIndex.
                recyclerView.setRefreshEnable(false);
                loadSentences();
            }
        });
        failView.setOnClickListener(this::onRetryClick);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeforeDailySentenceActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_daily_sentence);
        StatusBarCompat.setTranslucentForImageView(this, 0, null);
        StatusBarCompat.setDarkMode(this);
        instance = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // Only clears the field if no newer instance has replaced it, so an older screen being
        // destroyed cannot null out a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isResume) {
            isResume = false;
            loadOldData();
            recyclerView.setRefreshing(true);
        }
    }

    private void loadOldData() {
        List<TataActicle> list = DictDataMan.getInstance().loadDailyCache();
        // An empty or missing cache leaves the adapter as it is.
        if (list != null && !list.isEmpty()) {
            adapter.setItems(list);
        }
    }

    private void onRetryClick(View view) {
        failView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Retry only swaps the failure view back for the list and shows the refresh indicator.
        recyclerView.setRefreshing(true);
    }

    private void loadSentences() {

        DictDataMan.getInstance().listDailyArticles(pageIndex, PAGE_SIZE, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object result) {
                if (result instanceof List) {
                    List<TataActicle> list = (List<TataActicle>) result;
                    recyclerView.stopLoadingMore();
                    recyclerView.setRefreshEnable(true);
                    recyclerView.setLoadMoreEnable(true);
                    // For example, a first response of 7 items replaces the list and moves
                    // pageIndex to 1. A later response of 3 items is appended, and because 3 < 7
                    // load-more is disabled as the last page.
                    if (pageIndex == 0) {
                        adapter.setItems(list);
                    } else {
                        adapter.addItems(list);
                    }
                    if (list.size() < PAGE_SIZE) {
                        recyclerView.setLoadMoreEnable(false);
                    }
                    pageIndex++;

                } else {
                    // A non-list result keeps pageIndex unchanged, so the same page is requested
                    // on the next attempt.
                    recyclerView.stopLoadingMore();
                    recyclerView.setRefreshEnable(true);
                    recyclerView.setLoadMoreEnable(true);
                    ToastUtils.show("每日一句列表加载失败,请刷新");
                }
                recyclerView.setRefreshing(false);
            }

            @Override
            public void onFail(Object tag, String reason) {
                recyclerView.setRefreshing(false);
                recyclerView.stopLoadingMore();
                recyclerView.setRefreshEnable(true);
                recyclerView.setLoadMoreEnable(true);
                // If items are already shown, for example from the cache, they stay visible and
                // only a toast is shown. An empty list is replaced by the tappable failure view
                // instead.
                if (adapter.getItemCount() > 0) {
                    ToastUtils.show("网络连接失败");
                } else {
                    recyclerView.setVisibility(View.GONE);
                    failView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
