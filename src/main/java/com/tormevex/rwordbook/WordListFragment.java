/*
 * Shows the words of one article, picked by the id and type extras of the host activity's intent,
 * in a list backed by WordBookAdapter. On its first resume it fills the list from the article
 * cache kept by WordMenuDataMan and then requests the list from the server. The reply replaces the
 * rows when it arrives, and a failed request leaves the cached rows in place. Tapping a row opens
 * its detail screen unless it is a special header entry.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordListFragment extends Fragment implements EListView.IXListViewListener {
    private String articleId, type;
    private ListView mListView;
    private WordBookAdapter mAdapter;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();

    /**
     * Cleared on the first onResume so that later resumes of this same fragment do not reload.
     */
    private boolean isFirst = true;

    public void loadWords() {
        WordMenuDataMan.getDataMan().listActicleWords(articleId, type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String error) {
            }

            @Override
            public void onComplete(Object tag, Object data) {
                // A null list keeps the current rows; a non-null one, even an empty one, replaces
                // them.
                List<WordBook> list = (List<WordBook>) data;
                if (list != null) {
                    mAdapter.clear();
                    mAdapter.updateWordBook(list);
                }
            }
        });
    }

    public void loadOldData() {
        List<WordBook> list = WordMenuDataMan.getDataMan().loadCacheActicleWords(articleId, type);

        mAdapter.clear();
        mAdapter.updateWordBook(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtranslate_wordbook_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.xListView);
        articleId = getActivity().getIntent().getStringExtra("id");
        type = getActivity().getIntent().getStringExtra("type");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Negative positions, null items and special header items open nothing.
                if (position < 0)
                    return;

                WordBook bo = mAdapter.getItem(position);
                if (bo == null || bo.isSpecial()) {
                    return;
                }

                WordBookDetailActivity.open(bo,getActivity());
            }
        });
        mAdapter = new WordBookAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onRefresh() {
        loadWords();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            // Cached words are shown first so the list has content while the network request runs.
            loadOldData();
            loadWords();
        }
    }
}
