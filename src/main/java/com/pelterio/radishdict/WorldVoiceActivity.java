/*
 * Shows the user-contributed pronunciations of the word passed in the "word" extra. The list is
 * fetched once, on the first resume, and the response fills the RecyclerView adapter and a line
 * stating how many users contributed.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WorldVoiceBean;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;

public class WorldVoiceActivity extends ETActivity {

    private RecyclerView voiceList;
    private WorldVoiceAdapter voiceAdapter;

    private TextView wordView;
    private TextView voiceCountView;

    private String word;

    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.githang.statusbar.StatusBarCompat.setTransparent(this);
        com.githang.statusbar.StatusBarCompat.setLightMode(this);
        setContentView(R.layout.activity_world_voice);

        word = getIntent().getStringExtra("word");
        // Without a word there is nothing to query, so the screen closes.
        if (TextUtils.isEmpty(word)) {
            finish();
            return;
        }

        initView();
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This flag keeps later resumes from fetching again.
        if (firstResume) {
            firstResume = false;
            loadVoices();
        }
    }

    private void initView() {
        voiceList = findViewById(R.id.voice_list);
        voiceCountView = findViewById(R.id.voice_count);
        wordView = findViewById(R.id.word);

        wordView.setText(word);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        voiceList.setLayoutManager(layoutManager);
        voiceAdapter = new WorldVoiceAdapter();
        voiceList.setAdapter(voiceAdapter);
    }

    private void loadVoices() {
        DictDataMan.getInstance().fetchWordVoice(word, new HttpModuleHandleListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onComplete(Object o, Object o1) {
                // Only a WorldVoiceBean result updates the view; other result types are ignored.
                if (o1 instanceof WorldVoiceBean) {
                    WorldVoiceBean resp = (WorldVoiceBean) o1;
                    voiceAdapter.setItems(resp.getItems());
                    // The total comes from the response attributes; for example, a total of 3
                    // gives "有3个用户贡献了此发音".
                    voiceCountView.setText(String.format("有%d个用户贡献了此发音", resp.getAttributes().getTotal()));
                }
            }

            @Override
            public void onFail(Object o, String s) {
                // On failure a toast is shown and the list stays as it was.
                ToastUtils.show("网络连接失败");
            }
        });
    }
}
