/*
 * Shows the rows of one SpannableRowsBase item, received as the serializable "simpleTransItem"
 * extra, in a list whose title is built from the item's type. onCreate calls init first because
 * setupContent needs the views and the item it reads; initEvent wires the back button to close the
 * screen.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevex.base.ETActivity;

import com.githang.statusbar.StatusBarCompat;

public class MoreSimpleTransActivity extends ETActivity {

    private ImageView backButton;
    private TextView titleText;
    private RecyclerView contentRecycler;

    private SpannableRowsBase simpleTransItem;
    private SimpleTransAdapter contentAdapter;

    @SuppressLint("SetTextI18n")
    private void setupContent() {
        //内容
        contentAdapter = new SimpleTransAdapter();
        contentRecycler.setLayoutManager(new LinearLayoutManager(this));
        contentRecycler.setAdapter(contentAdapter);
        // Without the extra the list stays empty and the title keeps its layout text.
        if (simpleTransItem!=null){
            titleText.setText("更多"+simpleTransItem.getType());
            contentAdapter.setDataSource(simpleTransItem);
        }
    }

    private void init() {
        backButton = findViewById(R.id.action_bar_back);
        titleText = findViewById(R.id.action_bar_title);
        contentRecycler = findViewById(R.id.rv_content);
        simpleTransItem = (SpannableRowsBase) getIntent().getSerializableExtra("simpleTransItem");
    }

    private void initEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_simple_trans);
        // White status bar, with light mode so its icons show dark against it.
        StatusBarCompat.setColor(this, Color.WHITE, 0);
        StatusBarCompat.setLightMode(this);
        init();
        setupContent();
        initEvent();
    }
}
