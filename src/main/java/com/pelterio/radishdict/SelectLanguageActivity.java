/*
 * Lets the user pick a source or target language from a list and reports the choice through a
 * listener. start stores its arguments in static fields before launching, so the screen reads
 * values from the last start call, not from the intent. sForm picks the list source on each
 * resume: 0 fetches supported languages through DictDataMan, 1 uses LanguageSwitchBar's fixed
 * names, and any other value leaves the list unset.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.Arrays;
import java.util.List;

public class SelectLanguageActivity extends ETActivity {
    public static final String TAG =  "SelectLanguageActivity";
    private RecyclerView languageList;
    private LanguageAdapter adapter;
    /**
     * Static, so it keeps the last caller's listener until the next start.
     */
    private static LanguageChangeListener languageChangeListener;
    private static String selectedLanguage;
    /**
     * 1 means target language and 2 means source language. It sets the title and decides whether
     * the auto-detect entry is dropped.
     */
    private static int languageType;
    private static int sForm;
    private TextView titleView;

    private void initEvent() {
        adapter.setItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void itemClick(String language) {
                selectedLanguage = language;
                // The listener is called without a null check, so start must be given a non-null
                // listener.
                languageChangeListener.OnLanguageChange(languageType, language);
                finish();
            }
        });
    }

    private void initView() {
        languageList = (RecyclerView) findViewById(R.id.language_types_list);
        languageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new LanguageAdapter();
        languageList.setAdapter(adapter);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        // Any other languageType leaves the layout's default title.
        if (languageType == 1) {
            titleView.setText("目标语言");
        } else if (languageType == 2) {
            titleView.setText("源语言");
        }
    }
    public static void start(int languageType, String selectedLanguage, Activity context, int form, LanguageChangeListener listener) {
        Intent intent = new Intent(context, SelectLanguageActivity.class);
        SelectLanguageActivity.selectedLanguage = selectedLanguage;
        SelectLanguageActivity.languageType = languageType;
        SelectLanguageActivity.languageChangeListener = listener;
        SelectLanguageActivity.sForm = form;
        context.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
        context.startActivity(intent);
    }

    private void loadSupportLanguage() {
        DictDataMan.getInstance().getTranslationSupportLanguage(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object sender, Object data) {
                Log.d("radish_look", "loadSupportLanguage onComplete datas=" + data.getClass().getName());
                Log.d("radish_look", "loadSupportLanguage onComplete datas=" + data.toString());
                List<String> datas = (List<String>) data;
                if (languageType == 1) {
                    // For type 1, the first 自动检测 entry is removed from the received list itself.
                    // If none is present, the list is unchanged.
                    datas.remove("自动检测");
                }
                adapter.setData(datas, selectedLanguage);
            }

            @Override
            public void onFail(Object sender, String msg) {
                Log.d("radish_look", "loadSupportLanguage onFail msg=" + msg);
                Log.d(TAG, "onFail: msg-->" + msg);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_language_layout);
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so type 0 requests the list again each time the screen returns to
        // the foreground.
        if (sForm == 0) {
            Log.d("radish_look", "sForm = NORMAL 调用loadSupportLanguage()");
            loadSupportLanguage();
        } else if (sForm == 1) {
            // Arrays.asList gives a fixed-size list backed by the array.
            List language = Arrays.asList(LanguageSwitchBar.LANGUAGE_NAMES);
            adapter.setData(language, selectedLanguage);
        }
    }
}
