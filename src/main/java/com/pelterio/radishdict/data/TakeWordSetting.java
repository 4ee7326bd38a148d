/*
 * Holds four user preferences and stores them as JSON in a preference store, keyed per logged-in
 * user. newInstance either parses the stored JSON with the shared Gson instance or, when nothing
 * is stored, builds the defaults. save serializes the current object back under the same key. Each
 * newInstance call makes a new object, so setter changes persist only after save.
 */
package com.pelterio.radishdict.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

public class TakeWordSetting {

    /**
     * These are the valid values for takeWordMode, but nothing in this class checks that a value
     * passed to the setter is one of them.
     */
    public static final int MODE_TAKE_WORD = 0;
    public static final int MODE_TAKE_SENTENCE = 1;

    @Expose
    private boolean openTakeWord;
    @Expose
    private boolean tryOnline;
    @Expose
    private boolean copyContentSearch;
    //0 单词， 1 句子
    @Expose
    private int takeWordMode;

    /**
     * This is the key prefix, and the user's id is appended to it: user 42 reads and writes
     * "key_take_word_setting42", while with no logged-in user the bare prefix is used.
     */
    private static final String KEY_TAKE_WORD_SETTING = "key_take_word_setting";

    public boolean isCopyContentSearch() {
        return copyContentSearch;
    }

    public boolean isOpenTakeWord() {
        return openTakeWord;
    }

    public boolean isTryOnline() {
        return tryOnline;
    }

    public void setCopyContentSearch(boolean copyContentSearch) {
        this.copyContentSearch = copyContentSearch;
    }

    public void setOpenTakeWord(boolean openTakeWord) {
        this.openTakeWord = openTakeWord;
    }

    public void setTryOnline(boolean tryOnline) {
        this.tryOnline = tryOnline;
    }

    public int getTakeWordMode() {
        return takeWordMode;
    }

    public void setTakeWordMode(int takeWordMode) {
        this.takeWordMode = takeWordMode;
    }

    public static TakeWordSetting newInstance(){
        User user = UserDataMan.getUserDataMan().getUser();
        // The key must be built exactly as in save, otherwise a saved setting would never be
        // found.
        String key = KEY_TAKE_WORD_SETTING + (user != null ? "" + user.getUserId() : "");
        String json = SuperDataMan.getPref(key, "");
        // An empty string is both the default for an absent key and the sign that nothing was
        // saved.
        if(TextUtils.isEmpty(json)){
            TakeWordSetting setting = new TakeWordSetting();
            setting.setOpenTakeWord(false);
            setting.setTryOnline(true);
            setting.setCopyContentSearch(false);
            setting.setTakeWordMode(MODE_TAKE_WORD);
            return setting;
        }else{
            // A field missing from the stored JSON does not get the defaults above; it keeps
            // Java's default, so a missing tryOnline comes back false.
            return ETMan.getMananger().getGson().fromJson(json, TakeWordSetting.class);
        }
    }

    public void save(){
        User user = UserDataMan.getUserDataMan().getUser();
        // The user is looked up again at save time, so if the login changed since newInstance, the
        // values land under the new user's key.
        String key = KEY_TAKE_WORD_SETTING + (user != null ? "" + user.getUserId() : "");
        String json = ETMan.getMananger().getGson().toJson(this);
        SuperDataMan.savePref(key, json);
    }
}
