/*
 * Shows the current user's word books from the local database, with the default book moved to the
 * top, and returns the chosen one to the caller. The add button opens CreateWordBookDialog and
 * appends any book it creates to the adapter. needsLoad limits loading to the first resume, so
 * returning to the screen keeps the adapter's current list.
 */
package com.pelterio.radishdict;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.Collections;
import java.util.List;

public class SelectWordBookActivity extends ETActivity {
    private RecyclerView wordBookList;
    private TextView okButton;
    private TextView addWordBookButton;
    private WordBookAdapter3 adapter;
    private boolean needsLoad = true;

    private void loadWordBooks() {
        User user = UserDataMan.getUserDataMan().getUser();
        // user must be non-null here; its id is passed as a string key to both lookups.
        List<WordBook> books = DictQueryDbMan.getInstance().getWordBooks("" + user.getUserId());
        WordBook defaultWordBook = DictDataMan.getInstance().loadDefaultWordBook("" + user.getUserId());
        for (int i = 0; i < books.size(); i++) {
            WordBook book = books.get(i);
            // A swap, not a shift: with the default at index 3, it moves to 0, the old first book
            // moves to 3, and the rest keep their places. If no id matches, the order stays as
            // loaded.
            if (defaultWordBook.getId().equals(book.getId())) {
                Collections.swap(books, 0, i);
                break;
            }
        }
        adapter.setWordBooks(books);
    }

    private void init() {
        wordBookList = (RecyclerView) this.findViewById(R.id.wordBookList);
        okButton = (TextView) this.findViewById(R.id.okBtn);
        addWordBookButton = (TextView) this.findViewById(R.id.addWordBook);
        adapter = new WordBookAdapter3();
        wordBookList.setAdapter(adapter);
        wordBookList.setLayoutManager(new LinearLayoutManager(this));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("wordBook", adapter.getSelectedWordBook());
                // Result code 0 is the same value as Activity.RESULT_CANCELED; the chosen book
                // travels in the "wordBook" extra.
                setResult(0, data);
                finish();
            }
        });
        this.addWordBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CreateWordBookDialog(SelectWordBookActivity.this).setCallback(new CreateWordBookDialog.CreateWordBookCallback() {
                    @Override
                    public void onError(String msg) {
                        // Dialog callbacks can arrive after the activity starts finishing, and in
                        // that case they skip the toast and the adapter update.
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void onCreated(WordBook wordBook) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils.show("新建生词本成功");
                        adapter.addWordBook(wordBook);
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_word_book);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (needsLoad) {
            needsLoad = false;
            loadWordBooks();
        }
    }
}
