/*
 * Shows the "word" string extra as black text centred on a white DynamicSizeTextView that fills
 * the whole screen, and closes the activity on a tap.
 */
package com.pelterio.radishdict;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.tormevex.base.ETActivity;

/**
 * 放大显示单词（extra "word"），点击任意处关闭
 */
public class ZoomWordActivity extends ETActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DynamicSizeTextView wordView = new DynamicSizeTextView(this);
        wordView.setGravity(Gravity.CENTER);
        wordView.setTextColor(Color.BLACK);
        wordView.setBackgroundColor(Color.WHITE);
        // Without a "word" extra getStringExtra returns null, and the view then shows no text.
        wordView.setText(getIntent().getStringExtra("word"));
        wordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The text view is the whole content view, so its click listener catches a tap anywhere on
        // the screen.
        setContentView(wordView);
    }
}
