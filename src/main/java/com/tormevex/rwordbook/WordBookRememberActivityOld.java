/*
 * Runs a drill that shows one word at a time from a menu's list: the word is shown with its
 * spelling and audio, and its meaning stays hidden until asked for. currentIndex always points one
 * past the word on screen. nextWordBook shows the word at currentIndex and then advances. When the
 * list runs out, the answer buttons are replaced by a restart button that opens the group screen
 * for the same menu. Marking a word remembered records it under the menu's code and then moves on.
 * The first word appears on the first onResume.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookRememberActivityOld extends ETActivity {

    private boolean isFirst = true;

    private List<WordBook> wordBooks;
    private Button unRememberedBtn;
    private Button rememberedBtn;
    private Button restartBtn;
    private WordBookMenu menu;
    private WordBook wordBook;
    /**
     * Index of the next word to show. The word on screen is at currentIndex-1.
     */
    private int currentIndex = 0;

    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;

    private TextView moreBtn;
    private ImageView readBtn;

    /**
     * Returns early only for a null menu. The new-task flag is set in both branches, including the
     * one that starts for a result.
     */
    public static void open(WordBookMenu menu, Context context) {
        if (menu == null) {
            return;
        }
        Intent intent = new Intent(context, WordBookRememberActivityOld.class);
        intent.putExtra("menu", menu);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * With 3 words, calls at index 0, 1 and 2 show a word and advance to 3; the fourth call finds
     * 3>=3 and shows the finished state. The button label is reset each time because the reveal
     * step changes it.
     */
    public void nextWordBook() {
        if (currentIndex >= wordBooks.size()) {
            ToastUtils.show("已背诵完毕");
            restartBtn.setVisibility(View.VISIBLE);
            unRememberedBtn.setVisibility(View.GONE);
            rememberedBtn.setVisibility(View.GONE);
        } else {
            restartBtn.setVisibility(View.GONE);
            unRememberedBtn.setVisibility(View.VISIBLE);
            rememberedBtn.setVisibility(View.VISIBLE);
            unRememberedBtn.setText("沒记住");
            wordBook = wordBooks.get(currentIndex);
            show();
            currentIndex++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_remember);

        // The key matches the extra that open() writes.
        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");

        wordText = findViewById(R.id.word);
        wordMeanText = findViewById(R.id.wordMeans);
        wordSpellText = findViewById(R.id.wordSpell);
        readBtn = findViewById(R.id.readBtn);
        unRememberedBtn = findViewById(R.id.unRememberedBtn);
        rememberedBtn = findViewById(R.id.rememberedBtn);
        moreBtn = findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null) {
                    WordBookDetailActivity.open(wordBook.getWord(), WordBookRememberActivityOld.this);
                }
            }
        });

        restartBtn = findViewById(R.id.restartBtn);
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordbookGroupActivity(menu, WordBookRememberActivityOld.this);
                finish();
            }
        });
        unRememberedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A two-step button. The first press reveals the meaning and relabels the button;
                // the second moves on without recording the word.
                if (wordMeanText.getVisibility() != View.VISIBLE) {
                    showMeans();
                    unRememberedBtn.setText("下一个");
                } else {
                    nextWordBook();
                }
            }
        });

        rememberedBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (wordBook == null) {
                    return;
                }

                // The record and advance run 100 ms later on this thread, and only if the same
                // word is still shown.
                final int index = currentIndex;
                Handler handler = new Handler();
                final int delay = 100;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If two taps land before either runs, both capture the same index. The
                        // first advances, and the second sees the change and returns, so the word
                        // is recorded once.
                        if (index != currentIndex) {
                            return;
                        }
                        WordMenuDataMan.getDataMan().addRememberedWords(menu.getCode(), wordBook.getWord());
                        nextWordBook();

                    }
                }, delay);
            }
        });

        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordBook != null) {
                    playVoice();
                }
            }
        });

        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordBook != null) {
                    playVoice();
                }
            }
        });

        // An empty or missing word list ends the screen with a toast.
        if (menu != null) {
            wordBooks = menu.getWordBooks();
            if (wordBooks == null || wordBooks.size() < 1) {
                ToastUtils.show("暂无可背单词");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            nextWordBook();
        }
    }

    /**
     * The voice URL is built from the URI-encoded word, so spaces and symbols survive. The
     * spelling field is not used here.
     */
    public synchronized void playVoice() {
        if (wordBook == null) {
            return;
        }
        String url = "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(wordBook.getWord()) + "&type=2";
        AudioMgr.startPlayVoice(url, new AudioMgr.SuccessListener() {
            @Override
            public void success() {
            }

            @Override
            public void playover() {

            }

            @Override
            public void fail(String msg) {

            }
        });
    }

    /**
     * Fills the card for the current word and puts it back in the hidden-meaning state. One
     * trailing newline is dropped from the meaning. An empty word or meaning keeps the earlier
     * text. A null or blank spelling hides both the spelling and the read button.
     */
    public void show() {
        if (wordBook == null) {
            return;
        }

        if (!TextUtils.isEmpty(wordBook.getMeans())) {
            if (wordBook.getMeans().endsWith("\n")) {
                wordMeanText.setText(wordBook.getMeans().substring(0, wordBook.getMeans().length() - 1));
            } else {
                wordMeanText.setText(wordBook.getMeans());
            }
        }
        if (!TextUtils.isEmpty(wordBook.getWord())) {
            wordText.setText(wordBook.getWord());
        }
        if (wordBook.getSpell() == null || TextUtils.isEmpty(wordBook.getSpell().trim())) {
            wordSpellText.setVisibility(View.GONE);
            readBtn.setVisibility(View.GONE);
        } else {
            wordSpellText.setText(wordBook.getSpell());
            wordSpellText.setVisibility(View.VISIBLE);
            readBtn.setVisibility(View.VISIBLE);
        }
        // The meaning and the more button are hidden on every new word, so the unremembered
        // button's first press reveals them.
        wordMeanText.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);

        playVoice();

    }

    /**
     * Only changes visibility. show() has already set the meaning text.
     */
    public void showMeans() {
        wordMeanText.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
    }

}
