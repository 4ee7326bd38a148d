/*
 * Loads the stored AppSession into a radio group and three check boxes. On OK it builds a new
 * AppSession from those controls, saves it only if its JSON differs, and passes it to the
 * callback. The dictionary entry instead dismisses and calls the click listener. Both listeners
 * are optional and set through chained setters.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;

/**
 * 单词释义页的设置：字号、屏幕常亮、自动发音、收藏直接加入默认生词本，以及词典管理入口。
 * 确定后把新的设置存下并交给回调。
 */
public class SettingsDialog extends Dialog {

    private SettingsCallback settingsCallback;
    private SettingsClickListener settingsClickListener;

    public SettingsDialog(Activity activity) {
        super(activity);
    }

    public SettingsDialog setSettingsCallback(SettingsCallback callback) {
        this.settingsCallback = callback;
        return this;
    }

    public SettingsDialog setSettingsClickListener(SettingsClickListener listener) {
        this.settingsClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before any content is added, which setContentView below does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_word_settings);
        final AppSession old = AppSession.getInstance();
        final RadioGroup fontSizeGroup = findViewById(R.id.rg_font_size);
        final CheckBox keepScreenOnBox = findViewById(R.id.cb_keep_screen_on);
        final CheckBox autoPlayBox = findViewById(R.id.cb_auto_play);
        final CheckBox addToDefaultBox = findViewById(R.id.cb_add_to_default);
        // Any stored value other than 1 or 2, including the default 0, checks the system option.
        fontSizeGroup.check(old.fontSizeType == 1 ? R.id.rb_font_standard
                : old.fontSizeType == 2 ? R.id.rb_font_large : R.id.rb_font_system);
        keepScreenOnBox.setChecked(old.keepScreenOn);
        autoPlayBox.setChecked(old.autoPlay);
        addToDefaultBox.setChecked(old.addToDefaultWordBook);

        findViewById(R.id.tv_dict_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (settingsClickListener != null) {
                    settingsClickListener.onClick();
                }
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh object rather than a copy of old, so every saved field comes from the
                // controls below.
                AppSession session = new AppSession();
                int checked = fontSizeGroup.getCheckedRadioButtonId();
                // The reverse of the mapping above: any checked id other than standard or large
                // becomes 0.
                session.fontSizeType = checked == R.id.rb_font_standard ? 1 : checked == R.id.rb_font_large ? 2 : 0;
                session.keepScreenOn = keepScreenOnBox.isChecked();
                session.autoPlay = autoPlayBox.isChecked();
                session.addToDefaultWordBook = addToDefaultBox.isChecked();
                // Comparing the Gson output of both objects checks all fields at once, and the
                // preference is written only when something differs.
                boolean changed = !session.toJson().equals(old.toJson());
                if (changed) {
                    session.save();
                }
                dismiss();
                if (settingsCallback != null) {
                    // The callback runs even when nothing changed, with changed false, and always
                    // receives the new object.
                    settingsCallback.onSettingsResult(session, changed);
                }
            }
        });
    }

    /**
     * The stored settings. getInstance reads a fresh copy each time, so a screen can compare the
     * copy it holds with the one the dialog returns.
     */
    public static class AppSession {
        /**
         * Preference key under which the settings are stored as JSON.
         */
        private static final String KEY = "word_definition_settings";

        /**
         * 0 follows the system font scale, 1 is standard size, 2 is large.
         */
        @Expose
        private int fontSizeType;
        @Expose
        private boolean keepScreenOn;
        @Expose
        private boolean autoPlay;
        @Expose
        private boolean addToDefaultWordBook;

        public static AppSession getInstance() {
            String json = SuperDataMan.getPref(KEY, "");
            // With no stored JSON, every field keeps its default: font size 0 and every switch
            // off.
            if (TextUtils.isEmpty(json)) {
                return new AppSession();
            }
            // Gson fills the fields from the stored JSON; a field absent there keeps its default
            // value.
            return ETMan.getMananger().getGson().fromJson(json, AppSession.class);
        }

        private String toJson() {
            return ETMan.getMananger().getGson().toJson(this);
        }

        private void save() {
            SuperDataMan.savePref(KEY, toJson());
        }

        public int getFontSizeType() {
            return fontSizeType;
        }

        public boolean isKeepScreenOn() {
            return keepScreenOn;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public boolean isAddToDefaultWordBook() {
            return addToDefaultWordBook;
        }
    }

    public interface SettingsCallback {
        void onSettingsResult(AppSession session, boolean changed);
    }

    public interface SettingsClickListener {
        void onClick();
    }
}
