/*
 * Shows the words for one item, chosen by the "id" and "type" intent extras. On the first resume
 * it fills the list from the local cache, then requests fresh words and replaces the list when
 * they arrive. A failed request leaves the cached list showing. Tapping an ordinary word row opens
 * the detail screen; special rows do nothing.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class ListenWordListActivity extends ETActivity implements EListView.IXListViewListener {

    private String articleId;
    private boolean isFirst = true;
    private WordBookAdapter mAdapter;
    private ListView mListView;
    private ArrayList<WordBook> items = new ArrayList();
    private String type;

    public ListenWordListActivity() {
    }

    /**
     * Runs synchronously. If the cache returns null, the list is left empty but the view is still
     * refreshed.
     */
    public void loadOldData() {
        List<WordBook> ws = WordMenuDataMan.getDataMan().loadCacheActicleWords(articleId, type);
        mAdapter.clear();
        mAdapter.updateWordBook(ws);
    }

    public void loadWords() {
        WordMenuDataMan.getDataMan().listActicleWords(articleId, type, new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object requestParam, Object result) {
                // A null result is ignored so the cached rows are not wiped.
                List<WordBook> ws = (List<WordBook>) result;
                if (ws != null) {
                    mAdapter.clear();
                    mAdapter.updateWordBook(ws);
                }
            }

            @Override
            public void onFail(Object arg0, String errorMsg) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_listen_activity);
        mListView = (ListView) findViewById(R.id.xListView);
        articleId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 < 0) {
                    return;
                }
                WordBook m = mAdapter.getItem(arg2);
                if (m == null) {
                    return;
                }
                if (!m.isSpecial()) {
                    WordBookDetailActivity.open(m, ListenWordListActivity.this);
                }
            }
        });
        // The adapter shares the items list, so its clear and update calls change this field
        // directly.
        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }

    public void onLoadMore() {
    }

    public void onRefresh() {
        loadWords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirst stops later resumes, such as returning from the detail screen, from reloading.
        // Only onRefresh fetches again.
        if (isFirst) {
            isFirst = false;
            loadOldData();
            loadWords();
        }
    }
}
