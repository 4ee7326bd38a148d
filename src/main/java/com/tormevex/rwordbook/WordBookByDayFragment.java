/*
 * Lists saved words in the order listWordByDay returns them, with no letter headers, and shows an
 * empty-state panel when there are none. The data is read synchronously while the view is created.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordBookByDayFragment extends Fragment implements EListView.IXListViewListener {

    private WordBookAdapter mAdapter;
    private ListView mListView;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();
    private View noListViewBtn;
    private TextView desc;

    public WordBookByDayFragment() {
    }

    /**
     * The result goes straight to the adapter with no grouping. A null result leaves the list
     * empty and shows the prompt to add words.
     */
    public void loadOldData() {
        desc.setText("正在加载...");
        mAdapter.clear();
        List<WordBook> ws = WordBookSQLDataMan.getDbDataManager().listWordByDay(0, 100000);
        mAdapter.clear();
        mAdapter.updateWordBook(ws);

        if (ws == null || ws.size() == 0) {
            noListViewBtn.setVisibility(View.VISIBLE);
            desc.setText("快去添加单词吧");
        } else {
            noListViewBtn.setVisibility(View.GONE);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rtranslate_wordbook_byfragment, container, false);
        mListView = (ListView) v.findViewById(R.id.xListView);
        noListViewBtn = v.findViewById(R.id.noListViewBtn);
        desc = (TextView) v.findViewById(R.id.desc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A negative position is ignored before lookup, and getItem returns null for any
                // position past the end.
                if (arg2 < 0) {
                    return;
                }
                WordBook m = mAdapter.getItem(arg2);
                if (m == null) {
                    return;
                }
                if (!m.isSpecial()) {
                    WordBookDetailActivity.open(m, getActivity());
                }
            }
        });
        // As on the other screens, the adapter shares the items field, so clearing the adapter
        // also empties it.
        mAdapter = new WordBookAdapter(this.getActivity(), items);
        mListView.setAdapter(mAdapter);
        loadOldData();
        return v;
    }

    public void onLoadMore() {
    }

    public void onRefresh() {
    }
}
