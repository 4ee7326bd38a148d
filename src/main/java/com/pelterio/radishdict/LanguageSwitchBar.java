/*
 * Shows a source and a target language name side by side and lets the user swap them or pick new
 * ones. The click listeners read and write the two TextViews directly, so their text is the bar's
 * only language state, and getLanguages returns it as a two-element array. Picking a language goes
 * through ActivityLauncher.openSelectLanguage with the activity given to setParentActivity. The
 * picker's callback applies the choice through updateLanguage and then notifies the listener set
 * with setOnLanguageSwitchListener. barType turns on the speech-mode rules for swapping and for
 * setting languages.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormevex.base.util.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * A switch bar for quickly changing language
 */
public class LanguageSwitchBar extends LinearLayout {
    public interface LanguageSwitchListener {
        void onLanguageSwitched();
    }

    private ImageView swapBtn;
    private TextView sourceLangName, targetLangName;
    private View sourceSwitchBtn, targetSwitchBtn;
    /**
     * Index 0 is the auto-detect entry: setBarType resets the source to it, and the swap refuses
     * to run while the source shows it. In speech mode, only names from this array count as valid.
     */
    public static final String LANGUAGE_NAMES[] = {"自动检测", "简体中文", "英语"};
    private Context context;
    private Activity parentActivity;
    private LanguageSwitchListener languageSwitchListener;
    private int barType;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SPEECH = 1;

    public LanguageSwitchBar(Context context) {
        this(context, null);
    }

    public LanguageSwitchBar(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LanguageSwitchBar(Context context, @Nullable AttributeSet attributeSet, int defaultAttr) {
        super(context, attributeSet, defaultAttr);
        // Set before initViews runs, because initViews reads barType.
        barType = MODE_DEFAULT;
        LayoutInflater.from(context).inflate(R.layout.language_switch_bar, this, true);
        this.context = context;
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        swapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: in speech mode with source 简体中文 and target 英语, both names are listed,
                // so the guard passes and the texts swap. A target outside the array shows the
                // toast and stops the swap.
                List<String> languageList = Arrays.asList(LANGUAGE_NAMES);
                // In speech mode the swap is refused unless both source and target are in LANGUAGE_NAMES.
                if (barType == MODE_SPEECH && (!languageList.contains(sourceLangName.getText().toString())
                        || !languageList.contains(targetLangName.getText().toString()))) {
                    ToastUtils.showCustomizeToast("语音识别情况下不可切换");
                    return;
                }
                // The short and the full auto-detect labels both block the swap, leaving both
                // texts unchanged and showing a toast.
                if (TextUtils.equals(sourceLangName.getText().toString(), "自动") || TextUtils.equals(sourceLangName.getText().toString(), "自动检测")) {
                    ToastUtils.showCustomizeToast("自动检测情况下不可切换");
                } else {
                    String temp = sourceLangName.getText().toString();
                    String targetTextView = targetLangName.getText().toString();
                    sourceLangName.setText(targetTextView);
                    targetLangName.setText(temp);
                }
            }
        });

        sourceSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setParentActivity has supplied an activity.
                if (parentActivity != null) {
                    // Code 2 marks the source. The source picker receives barType, while the
                    // target picker below receives 0, so only source selection is told about
                    // speech mode.
                    ActivityLauncher.openSelectLanguage(2, sourceLangName.getText().toString(), parentActivity, barType, new LanguageChangeListener() {
                        @Override
                        public void OnLanguageChange(int type, String language) {
                            updateLanguage(type, language);
                            if (languageSwitchListener != null) {
                                languageSwitchListener.onLanguageSwitched();
                            }
                        }
                    });
                }
            }
        });

        targetSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentActivity != null) {
                    ActivityLauncher.openSelectLanguage(1, targetLangName.getText().toString(), parentActivity, 0, new LanguageChangeListener() {
                        @Override
                        public void OnLanguageChange(int type, String language) {
                            updateLanguage(type, language);
                            if (languageSwitchListener != null) {
                                languageSwitchListener.onLanguageSwitched();
                            }
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        sourceLangName = (TextView)findViewById(R.id.mode_name);
        if (barType == MODE_SPEECH) {
            sourceLangName.setText(LANGUAGE_NAMES[0]);
        }
        targetLangName = (TextView)findViewById(R.id.target_lang_name);
        sourceSwitchBtn = findViewById(R.id.switch_source_lang_btn);
        targetSwitchBtn = findViewById(R.id.switch_target_lang_btn);
        swapBtn = (ImageView)findViewById(R.id.ig_change_language);
    }

    /**
     * Code 2 writes the source and code 1 the target, matching the codes passed to
     * openSelectLanguage. Any other value is ignored.
     */
    public void updateLanguage(int type, String language) {
        if (type == 2)
            sourceLangName.setText(language);
        else if (type == 1)
            targetLangName.setText(language);
    }

    public String[] getLanguages() {
        return new String[] {sourceLangName.getText().toString(), targetLangName.getText().toString()};
    }

    /**
     * Always resets the source to the auto-detect entry, whatever mode is given. Call it before
     * setLanguages if the caller's source should survive.
     */
    public void setBarType(int barType) {
        this.barType = barType;
        sourceLangName.setText(LANGUAGE_NAMES[0]);
    }

    /**
     * names must hold at least two entries: index 0 is the source and index 1 the target. In
     * speech mode a source outside LANGUAGE_NAMES is skipped and the current source stays, while
     * the target is always written.
     */
    public void setLanguages(String names[]) {
        if (barType == MODE_SPEECH) {
            if (Arrays.asList(LANGUAGE_NAMES).contains(names[0]))
                sourceLangName.setText(names[0]);
            targetLangName.setText(names[1]);
        } else {
            sourceLangName.setText(names[0]);
            targetLangName.setText(names[1]);
        }
    }

    public void setOnLanguageSwitchListener(LanguageSwitchListener listener) {
        this.languageSwitchListener = listener;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }
}
