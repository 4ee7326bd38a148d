package com.telviria.ocr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterio.radishdict.R;

/**
 * 拍照翻译的语言栏：左边是识别（源）语言，右边是目标语言，中间按钮交换两者。
 * 点击某一边交给监听者去选语言：源语言从本地识别语言中选（1），目标语言从网络列表中选（2）。
 */
public class LanguageSwitchBarOcr extends LinearLayout {
    private final TextView sourceName;
    private final TextView targetName;
    private OnSelectLanguageListener listener;

    public LanguageSwitchBarOcr(Context context) {
        this(context, null);
    }

    public LanguageSwitchBarOcr(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.language_switch_bar, this, true);
        sourceName = findViewById(R.id.mode_name);
        targetName = findViewById(R.id.target_lang_name);
        setLanguages(new String[]{"英语", "简体中文"});
        findViewById(R.id.switch_source_lang_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectLanguage(0, 1, sourceName.getText().toString());
                }
            }
        });
        findViewById(R.id.switch_target_lang_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectLanguage(1, 2, targetName.getText().toString());
                }
            }
        });
        findViewById(R.id.ig_change_language).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] languages = getLanguages();
                setLanguages(new String[]{languages[1], languages[0]});
            }
        });
    }

    public String[] getLanguages() {
        return new String[]{sourceName.getText().toString(), targetName.getText().toString()};
    }

    public void setLanguages(String[] languages) {
        sourceName.setText(languages[0]);
        targetName.setText(languages[1]);
    }

    public void setOnSelectLanguageListener(OnSelectLanguageListener listener) {
        this.listener = listener;
    }

    public interface OnSelectLanguageListener {
        /**
         * index 0 is the source slot, 1 the target; from 1 lists local languages, 2 network ones.
         */
        void selectLanguage(int index, int from, String current);
    }
}
