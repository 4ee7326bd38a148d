/*
 * Lists every cached word of one word menu in sorted order, with a one-character header row before
 * each run of words that share a first character. The menu comes from the intent. Each onResume
 * reloads the cached words from the data manager, groups them and replaces the adapter's contents.
 * Tapping a word row opens its detail screen, while header rows, marked special, are ignored.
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

public class WordBookListActivity extends ETActivity implements EListView.IXListViewListener {
    private ListView mListView;
    private WordBookAdapter mAdapter;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();

    private WordBookMenu menu;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook);

        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");

        mListView = (ListView) findViewById(R.id.xListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0) {
                    return;
                }
                WordBook wordBook = mAdapter.getItem(position);
                if (wordBook == null || wordBook.isSpecial()) {
                    return;
                }
                WordBookDetailActivity.open(wordBook,WordBookListActivity.this);
            }
        });
        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }


    protected void onResume() {
        super.onResume();
        // Reloads on every resume, unlike the group screen, so the list is rebuilt from the cache
        // each time this screen returns to the front.
        loadOldData();
    }

    public void loadOldData() {
        mAdapter.clear();

        List<WordBook> wordbooks = WordMenuDataMan.getDataMan().loadCacheMenuWords(menu.getCode());
        mAdapter.clear();

        List<WordBook> groupBooks = orderWordBookByCharater(wordbooks);
        mAdapter.updateWordBook(groupBooks);
    }

    /**
     * Sorts books in place by getWord using String.compareTo, which is case-sensitive and orders
     * by char value. It then walks the sorted list and inserts a special WordBook, whose word is
     * the new first character, each time that character changes. Example: ant, bee, apple sorts to
     * ant, apple, bee and comes out as a, ant, apple, b, bee.
     */
    public List<WordBook> orderWordBookByCharater(List<WordBook> books) {
        Collections.sort(books, new Comparator<WordBook>() {

            @Override
            public int compare(WordBook source, WordBook dest) {
                return source.getWord().compareTo(dest.getWord());
            }
        });
        List<WordBook> list = new ArrayList<WordBook>();
        // '\n' serves as the starting "previous" character, so the first word normally gets a
        // header of its own.
        int preChar = '\n';
        for (int i = 0; i < books.size(); i++) {
            WordBook item = books.get(i);
            int curChar = item.getWord().charAt(0);
            if (preChar != curChar) {
                WordBook wb = new WordBook();
                wb.setSpecial(true);
                wb.setWord(String.valueOf((char) curChar));
                list.add(wb);
                preChar = curChar;
            }
            list.add(item);
        }
        return list;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


}
