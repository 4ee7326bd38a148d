/*
 * Keeps four review options as per-user JSON, using the same load-or-default and save pattern as
 * the word-book setting but its own key prefix. The private constructor leaves newInstance as the
 * only way to get an instance. When nothing is saved, newInstance returns autoPlay off and the
 * other three options on. save posts "refreshWordBookSetting", the same event string
 * WordBookSetting posts.
 */
package com.pelterio.radishdict.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

/**
 * 单词复习设置
 */
public class WordReviewSetting {

    @Expose
    private boolean autoPlay;
    @Expose
    private boolean englishChooseChinese;
    @Expose
    private boolean chineseChooseEnglish;
    @Expose
    private boolean rememberWordDetails;

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isChineseChooseEnglish() {
        return chineseChooseEnglish;
    }

    public boolean isEnglishChooseChinese() {
        return englishChooseChinese;
    }

    public boolean isRememberWordDetails() {
        return rememberWordDetails;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setChineseChooseEnglish(boolean chineseChooseEnglish) {
        this.chineseChooseEnglish = chineseChooseEnglish;
    }

    public void setEnglishChooseChinese(boolean englishChooseChinese) {
        this.englishChooseChinese = englishChooseChinese;
    }

    public void setRememberWordDetails(boolean rememberWordDetails) {
        this.rememberWordDetails = rememberWordDetails;
    }

    /**
     * The user id is appended to this prefix, giving for example "word_review_setting42"; with no
     * logged-in user the bare prefix is used.
     */
    private static final String KEY_WORD_REVIEW = "word_review_setting";

    private WordReviewSetting() {
    }

    public static WordReviewSetting newInstance() {
        User user = UserDataMan.getUserDataMan().getUser();
        String key = KEY_WORD_REVIEW + (user != null ? "" + user.getUserId() : "");
        String json = SuperDataMan.getPref(key, "");
        if (TextUtils.isEmpty(json)) {
            WordReviewSetting setting = new WordReviewSetting();
            setting.setAutoPlay(false);
            setting.setRememberWordDetails(true);
            setting.setEnglishChooseChinese(true);
            setting.setChineseChooseEnglish(true);
            return setting;
        } else {
            // Gson does not apply the defaults above to missing fields, so an option absent from
            // the stored JSON reads as false.
            return ETMan.getMananger().getGson().fromJson(json, WordReviewSetting.class);
        }
    }


    public void save() {
        User user = UserDataMan.getUserDataMan().getUser();
        // The key is computed again at save time from the current user, so it matches newInstance
        // only while the same user stays logged in.
        String key = KEY_WORD_REVIEW + (user != null ? "" + user.getUserId() : "");
        String json = ETMan.getMananger().getGson().toJson(this);
        SuperDataMan.savePref(key, json);
        // The event is posted only after savePref has been called.
        EventBus.getDefault().post("refreshWordBookSetting");
    }
}
