/*
 * Shows one word menu's recitation progress and routes to its word list or to its group screen.
 * The menu comes from the intent extra. refreshStatus reads the cached word list and the
 * remembered count from the data manager, then writes "remembered/total" into totalNumText with
 * part of the text resized. It runs on each onResume and right after the reset dialog's confirm
 * clears the remembered words, so the figure stays current after returning from other screens.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.SpanUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookMenuDetailActivity extends ETActivity {
    private TextView totalNumText;
    private WordBookMenu menu;

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_menu_detail);

        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");

        title = (TextView) findViewById(R.id.title);


        findViewById(R.id.wordBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordBookForwardHelper.toWordbookListActivity(menu, WordBookMenuDetailActivity.this);
            }
        });

        findViewById(R.id.listenBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordBookForwardHelper.toWordbookGroupActivity(menu, WordBookMenuDetailActivity.this);
            }
        });

        totalNumText = (TextView) findViewById(R.id.totalNumText);
        findViewById((R.id.resetBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwDialog builder = new SwDialog(WordBookMenuDetailActivity.this, "重新背诵", "你确定要重新背诵吗？");

                builder.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        // Clearing comes first so that the refresh that follows reads the cleared
                        // count.
                        WordMenuDataMan.getDataMan().clearRememberedWords(menu.getCode());
                        refreshStatus();
                    }
                });
                builder.show();
            }
        });

        if (title != null && !TextUtils.isEmpty(menu.getTitle())) {
            title.setText(menu.getTitle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshStatus();
    }

    public void refreshStatus() {
        List<WordBook> books = WordMenuDataMan.getDataMan().loadCacheMenuWords(menu.getCode());
        String totalText = "背诵了   " + WordMenuDataMan.getDataMan().getRememberedWordsCount(menu.getCode()) + "/" + books.size() + "  个单词";
        // The span starts at index 3, just past the three-character prefix, and ends four
        // characters before the end of the text, so it covers the padding and the count figures,
        // e.g. the 5/20 in the middle.
        SpanUtils.changeTextSize(totalNumText, totalText, 3, totalText.length() - 4, 33, R.color.theme_day_main_forecolor_text);
    }

    @Override
    public String getStatType() {
        return "wordbook_menu_detail";
    }

    @Override
    public String getStatValue() {
        // E.g. code 7 and title Basic give the value 7-Basic.
        return menu.getCode()+"-"+menu.getTitle();
    }
}
