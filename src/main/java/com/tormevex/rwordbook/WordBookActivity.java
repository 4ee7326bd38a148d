/*
 * Lists every saved word from the local database in alphabetical order, with a letter header row
 * before each group that shares a first character. The list is rebuilt on each resume, so changes
 * made elsewhere show on return. Tapping a word row opens its details; header rows do nothing.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordBookActivity extends ETActivity implements EListView.IXListViewListener {

    private WordBookAdapter mAdapter;
    private ListView mListView;
    private ArrayList<WordBook> items = new ArrayList();
    private boolean isFirst = true;

    public WordBookActivity() {
    }

    /**
     * Runs on the calling thread. clear only empties the shared list; updateWordBook then notifies
     * the view once.
     */
    public void loadOldData() {
        mAdapter.clear();
        List<WordBook> ws = WordBookSQLDataMan.getDbDataManager().listWord(0, 100000);
        mAdapter.clear();
        mAdapter.updateWordBook(orderWordBookByCharater(ws));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook);
        mListView = (ListView) findViewById(R.id.xListView);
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
                    WordBookDetailActivity.open(m, WordBookActivity.this);
                }
            }
        });
        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }

    public void onLoadMore() {
    }

    public void onRefresh() {
    }

    protected void onResume() {
        super.onResume();
        loadOldData();
    }

    /**
     * Sorts the given list in place, then returns a new list with headers inserted. For example
     * ant, bee, apple sorts to ant, apple, bee and becomes a, ant, apple, b, bee, where a and b
     * are special rows.
     */
    public List<WordBook> orderWordBookByCharater(List<WordBook> old) {
        Collections.sort(old, new Comparator<WordBook>() {

            @Override
            public int compare(WordBook lhs, WordBook rhs) {
                // String.compareTo is case-sensitive, so capitalised words sort ahead of lowercase
                // ones, and "Apple" and "apple" get separate headers. A null word throws here and
                // counts as equal.
                try {
                    return lhs.getWord().compareTo(rhs.getWord());
                } catch (Exception e) {
                    return 0;
                }
            }
        });

        // c holds the last header's character. Starting at char 10, the first non-empty word gets
        // a header unless it begins with that character.
        char c = 10;
        List<WordBook> result = new ArrayList<WordBook>();
        for (int i = 0; i < old.size(); i++) {
            WordBook m = old.get(i);

            String word = m.getWord();
            // Null or empty words are kept without a header and leave c unchanged.
            if (word == null || word.length() == 0) {
                result.add(m);
                continue;
            }
            char curChar = word.charAt(0);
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
