/*
 * Fragment form of the alphabetical word list. When its view is created, it loads every saved word
 * from the local database, sorts the words under letter headers, and shows an empty-state panel
 * when there are none. Loading runs synchronously inside onCreateView, before the view is
 * returned. Tapping a word row opens its details from the hosting activity.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordBookByCharacterFragment extends Fragment implements EListView.IXListViewListener {

    private WordBookAdapter mAdapter;
    private ListView mListView;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();
    private View noListViewBtn;
    private TextView desc;

    public WordBookByCharacterFragment() {
    }

    /**
     * The loading message is set first. On an empty result the panel is shown with a prompt to add
     * words; otherwise it is hidden. The check uses the raw list, before headers are added.
     */
    public void loadOldData() {
        desc.setText("正在加载...");
        mAdapter.clear();
        List<WordBook> ws = WordBookSQLDataMan.getDbDataManager().listWord(0, 100000);
        mAdapter.clear();
        mAdapter.updateWordBook(orderWordBookByCharater(ws));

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
        // The adapter holds the items field, so clear and update act on it directly.
        mAdapter = new WordBookAdapter(this.getActivity(), items);
        mListView.setAdapter(mAdapter);
        loadOldData();
        return v;
    }

    public void onLoadMore() {
    }

    public void onRefresh() {
    }

    /**
     * Same sort-and-header grouping as WordBookActivity, except that every word must be non-null
     * and non-empty here, because charAt(0) is called without a check.
     */
    public List<WordBook> orderWordBookByCharater(List<WordBook> old) {
        Collections.sort(old, new Comparator<WordBook>() {

            @Override
            public int compare(WordBook lhs, WordBook rhs) {
                try {
                    // A null word throws inside compare and counts as equal to the other entry.
                    return lhs.getWord().compareTo(rhs.getWord());
                } catch (Exception e) {
                    return 0;
                }
            }
        });

        // Starting from char 10, the first word gets a header unless it begins with that
        // character. For example cat, cow, dog become c, cat, cow, d, dog.
        char c = 10;
        List<WordBook> result = new ArrayList<WordBook>();
        for (int i = 0; i < old.size(); i++) {
            WordBook m = old.get(i);

            char curChar = m.getWord().charAt(0);
            if (c != curChar) {
                WordBook x = new WordBook();
                x.setSpecial(true);
                x.setWord(String.valueOf(curChar));

                result.add(x);
                c = curChar;
            }
            result.add(m);
        }
        return result;
    }
}
