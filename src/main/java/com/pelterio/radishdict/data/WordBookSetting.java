/*
 * Stores word-book playback and review preferences as per-user JSON in the preference store. The
 * constructor is private, so instances come only from newInstance, which parses the saved JSON or
 * builds defaults when none exists. save writes the object back, then posts the string
 * "refreshWordBookSetting" on the default EventBus to String-event subscribers. The static arrays
 * are display labels, and getLoopCount turns the stored loop-count index into an actual repeat
 * count.
 */
package com.pelterio.radishdict.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

public class WordBookSetting {

    //隐藏释义，完整展示
    public static final String[] modes = new String[]{"隐藏释义", "完整展示" };
    public static final String[] fayin = new String[]{"美音", "英音"};
    /**
     * These are labels only; the default delay set in newInstance is the raw value 3000, not an
     * index into this array.
     */
    public static final String[] times = new String[]{"3s", "5s", "8s", "12s"};
    /**
     * The positions in this array line up with getLoopCount: index 0, 1 or 2 means that many plus
     * one plays, and index 3 means unlimited.
     */
    public static final String[] counts = new String[]{"1次", "2次", "3次", "无限"};
    public static final String[] counts2 = new String[]{"循环一次", "循环两次", "循环三次", "循环无数次"};

    @Expose
    private boolean wordPlayAuto;
    @Expose
    private boolean playChinese;
    //国际音标发音类型
    @Expose
    private int wordPlayVoiceMode;
    @Expose
    //延时时间
    private int wordPlayDelayTime;
    @Expose
    //朗读次数
    private int wordPlayLoopCount;
    @Expose
    private int wordReviewShowMode;

    @Expose
    private boolean simplePlay;

    //搜索词是否自动加入默认单词本
    @Expose
    private boolean searchAutoAddToMorenWordBook;

    private static final String KEY_WORD_BOOK_SETTING = "key_word_book_setting";

    private WordBookSetting(){
    }


    public boolean isPlayChinese() {
        return playChinese;
    }

    public boolean isSearchAutoAddToMorenWordBook() {
        return searchAutoAddToMorenWordBook;
    }

    public boolean isSimplePlay() {
        return simplePlay;
    }

    public boolean isWordPlayAuto() {
        return wordPlayAuto;
    }

    public void setPlayChinese(boolean playChinese) {
        this.playChinese = playChinese;
    }

    public void setSearchAutoAddToMorenWordBook(boolean searchAutoAddToMorenWordBook) {
        this.searchAutoAddToMorenWordBook = searchAutoAddToMorenWordBook;
    }

    public void setSimplePlay(boolean simplePlay) {
        this.simplePlay = simplePlay;
    }

    public void setWordPlayAuto(boolean wordPlayAuto) {
        this.wordPlayAuto = wordPlayAuto;
    }

    public int getWordPlayDelayTime() {
        return wordPlayDelayTime;
    }

    public int getWordPlayLoopCount() {
        return wordPlayLoopCount;
    }

    public int getWordPlayVoiceMode() {
        return wordPlayVoiceMode;
    }

    public void setWordPlayDelayTime(int wordPlayDelayTime) {
        this.wordPlayDelayTime = wordPlayDelayTime;
    }

    public void setWordPlayLoopCount(int wordPlayLoopCount) {
        this.wordPlayLoopCount = wordPlayLoopCount;
    }

    public void setWordPlayVoiceMode(int wordPlayVoiceMode) {
        this.wordPlayVoiceMode = wordPlayVoiceMode;
    }

    public int getWordReviewShowMode() {
        return wordReviewShowMode;
    }

    public void setWordReviewShowMode(int wordReviewShowMode) {
        this.wordReviewShowMode = wordReviewShowMode;
    }

    /**
     * 朗读次数下标转换为实际循环次数，无限时为 Integer.MAX_VALUE
     */
    public int getLoopCount(){
        // Any value outside 0 to 2 takes the unlimited branch. So the default index 3 yields
        // Integer.MAX_VALUE, as would a negative or larger value, while index 1 yields 2.
        int count = Integer.MAX_VALUE;
        if(wordPlayLoopCount == 0 || wordPlayLoopCount == 1 || wordPlayLoopCount == 2){
            count = wordPlayLoopCount + 1;
        }
        return count;
    }

    public static WordBookSetting newInstance(){
        User user = UserDataMan.getUserDataMan().getUser();
        String key = KEY_WORD_BOOK_SETTING + (user != null ? "" + user.getUserId() : "");
        String json = SuperDataMan.getPref(key, "");
        if(TextUtils.isEmpty(json)){
            WordBookSetting setting = new WordBookSetting();
            setting.setSearchAutoAddToMorenWordBook(true);
            setting.setWordReviewShowMode(1);
            setting.setPlayChinese(true);
            setting.setWordPlayVoiceMode(0);
            setting.setWordPlayAuto(true);
            // The delay is stored as a raw number, unlike the loop count, which is stored as an
            // index.
            setting.setWordPlayDelayTime(3000);
            setting.setWordPlayLoopCount(3);
            setting.setSimplePlay(false);
            return setting;
        }else{
            // Fields missing from the saved JSON come back as false or 0 rather than the defaults
            // above, because Gson builds the object through the private no-argument constructor. A
            // missing loop count therefore means one play, not unlimited.
            return ETMan.getMananger().getGson().fromJson(json, WordBookSetting.class);
        }
    }

    public void save(){
        User user = UserDataMan.getUserDataMan().getUser();
        String key = KEY_WORD_BOOK_SETTING + (user != null ? "" + user.getUserId() : "");
        String json = ETMan.getMananger().getGson().toJson(this);
        SuperDataMan.savePref(key, json);
        // WordReviewSetting.save posts this same string, so a subscriber cannot tell from the
        // event which setting changed.
        EventBus.getDefault().post("refreshWordBookSetting");
    }

}
