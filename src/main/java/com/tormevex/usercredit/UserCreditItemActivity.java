/*
 * Shows the user's credit history in a pull-to-refresh list. On the first resume it shows the
 * cached items at once and then requests fresh ones; each later swipe only requests again. Both
 * paths end in showItems, which refills the list instance shared with the adapter.
 */
package com.tormevex.usercredit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ixdetec.R;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

public class UserCreditItemActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Limits the cache-plus-fetch step to the first resume, so returning to the screen does not
     * reload.
     */
    private boolean firstLoad = true;
    private ListView listView;
    private List<CreditItemBean> creditItems = new ArrayList<CreditItemBean>();
    private CreditItemAdapter adapter;

    @Override
    public void finish() {
        super.finish();
    }

    public void loadCachedItems() {
        List<CreditItemBean> tmpItems = UserCreditDataMan.getInstance().loadCachedItems();
        if (tmpItems != null) {
            showItems(tmpItems);
        }
    }

    /**
     * The adapter holds this exact list, so it is cleared and refilled rather than replaced; a
     * null input leaves the rows unchanged. It needs the adapter created in onCreate.
     */
    public void showItems(List<CreditItemBean> datas) {
        if (datas == null) {
            return;
        }
        creditItems.clear();
        creditItems.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    public void fetchItems() {
        UserCreditDataMan.getInstance().requestCreditItems(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                // A null result is ignored by showItems, but the spinner still stops.
                List<CreditItemBean> datas = (List<CreditItemBean>) data;
                showItems(datas);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Object tag, String errMsg) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to OK up front, so the caller sees OK however the screen is closed.
        setResult(Activity.RESULT_OK);
        try {
            // Window features must be requested before setContentView; the call throws if that
            // order is broken, and the catch lets the screen open anyway.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_user_credit_item);
        listView = (ListView) findViewById(R.id.credit_list);
        adapter = new CreditItemAdapter(this, creditItems);
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Swipes call onRefresh, which only refetches and does not reread the cache.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        fetchItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
            loadCachedItems();
            fetchItems();
        }
    }
}
