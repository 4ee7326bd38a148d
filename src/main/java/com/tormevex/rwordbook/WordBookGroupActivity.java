/*
 * Shows a generated group of not-yet-remembered words for one word menu and starts recitation of
 * that group. The menu arrives as a serializable intent extra. On the first onResume the data
 * manager builds the word list, which is saved back into that menu and shown through the adapter.
 * Tapping a non-header row opens that word's detail screen. The start button hands the same menu,
 * now carrying the group, to WordBookRememberActivity and then closes this screen.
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
import java.util.List;

public class WordBookGroupActivity extends ETActivity implements EListView.IXListViewListener {
    private ListView mListView;
    private WordBookAdapter mAdapter;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();
    /**
     * Cleared on the first onResume, so the group is generated once per activity instance and
     * coming back from a detail screen keeps the same words.
     */
    private boolean isFirst = true;
    private WordBookMenu menu;
    private List<WordBook> selectedWordbooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_group);

        mListView = (ListView) findViewById(R.id.xListView);

        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0) {
                    return;
                }
                WordBook wordBook = mAdapter.getItem(position);
                if (wordBook == null || wordBook.isSpecial()) {
                    return;
                }
                WordBookDetailActivity.open(wordBook,WordBookGroupActivity.this);
            }
        });

        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordBookRememberActivity.open(menu, WordBookGroupActivity.this);
                // Ends this screen once recitation starts, so the group screen is not kept beneath
                // the recitation screen.
                finish();
            }
        });
    }

    public void generateWordBook() {
        selectedWordbooks = WordMenuDataMan.getDataMan().generateUnRememberedWords(menu.getCode());
        // Storing the list in menu is what lets the start button pass these exact words on to
        // recitation.
        menu.setWordBooks(selectedWordbooks);
        mAdapter.clear();
        mAdapter.updateWordBook(selectedWordbooks);
    }

    protected void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;

            generateWordBook();
        }
    }

    public String getStatValue(){
        return menu.getCode() + "-" +menu.getTitle();
    }

    public String getStatType() {
        return "wordbookgroup";
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
