/*
 * Holds the app's shared string identifiers and a few mutable global settings as static fields of
 * one class, with no methods. Most fields are final strings grouped by feature: dotted action
 * names for listening and radio playback, and snake_case names for reading progress, clock
 * settings, daily and running usage counters, the word lock screen and notification flags. A few
 * fields are non-final statics that any code may reassign at run time. A static block fills a
 * lookup table once, when the class is first loaded. Code that matches on these values depends on
 * their exact text, so renaming a constant is harmless but editing its string is not.
 */
package com.tormevex.base.util;

import java.util.HashMap;
import java.util.Map;

public class Consts {
    /**
     * Non-final and shared across the whole process. It starts at 0 and holds whatever value code
     * last assigned, with no guard around reads and writes.
     */
    public static long LISTEN_ID = 0;

    /**
     * The playback names below use a dotted, package-like form. Code matching one of them compares
     * the full text, so each string must stay exactly as written here, prefix included, even where
     * prefixes differ between entries.
     */
    public static final String LISTEN_PAUSE = "com.tormevex.tingshu.listen_pause";
    public static final String LISTEN_START = "com.tormevex.tingshu.listen_start";
    public static final String LISTEN_ACTION_AUDIO_FOCUS_STOP = "com.tutuera.tingshu.audio_focus_stop";
    public static final String RADIO_START = "com.tormevex.tingshu.radio_start";
    public static final String RADIO_STOP = "com.tormevex.tingshu.radio_stop";
    public static final String RADIO_PAUSE = "com.tormevex.tingshu.radio_pause";
    public static final String RADIO_NEXT = "com.tormevex.tingshu.radio_next";
    public static final String RADIO_PREV = "com.tormevex.tingshu.radio_prev";
    public static final String RADIO_SWITCH = "com.tormevex.tingshu.radio_switch";
    public static final String RADIO_PLAY_ERROR = "com.tutuera.tingshu.radio_play_error";
    public static String LISTEN_URL = "";

    public static final String TODAY_DATE = "today_date";

     public static final String CONFIG_FONT_SIZE_TYPE = "config_font_size_type"; // 设置中的句子大小
    /**
     * The trailing underscore makes this a prefix rather than a whole name.
     * READ_ARTICLE_HISTORY_CACHE below works the same way and differs from READ_ARTICLE_HISTORY
     * only by that underscore, so the two must not be swapped.
     */
    public static final String READ_ARTICLE_CACHE = "read_article_cache_";
    public static final String READ_ARTICLE_HISTORY = "read_article_history";
    public static final String READ_ARTICLE_LAST = "read_article_last";
    public static final String READ_ARTICLE_HISTORY_CACHE = "read_article_history_";
    /**
     * The numeric suffix is part of the identifier itself. Changing it gives a different name, and
     * anything matched under the old text no longer matches.
     */
    public static final String REFRESH_TIME = "refresh_time_500";

    /**
     * The clock constants carry a different prefix in their values than in their field names, so
     * refer to them through the fields rather than retyping the text.
     */
    public static final String SETTING_CLOCK_FLAG = "edushu_setting_clock_flag";
    public static final String SETTING_CLOCK_HOUR = "edushu_setting_clock_hour";
    public static final String SETTING_CLOCK_MINUTE = "edushu_setting_clock_minute";
    public static final String SETTING_CLOCK_TIMER_START = "edushu_clock_timer_start";//开始闹钟
    public static final String SETTING_CLOCK_TIMER_CANCEL = "edushu_clock_timer_cancel";//取消闹钟
    public static final String SETTING_CLOCK_TIMER_RESTART = "edushu_clock_timer_restart";//重设闹钟
    public static final String WORD_LEVEL = "learnwordlevel";
    public static final String WORD_LEARN_TARGET_COUNT="word_review_target_count";

    //每用户单签阅读进度
    public static final String MY_TARGET = "my_target";//用户单签阅读目标
    public static final String DAY_READ_MINUTE_TARGET = "day_read_minute_target";//每日阅读目标（  分钟）

    public static final String DAY_CLOCK_TOTAL_DAY = "day_clock_total_day";//打卡总天数
    public static final String DAY_CLOCK_COMPLETE = "day_clock_complete";//是否已经完成打卡

    public static final String DAY_COMPLETE_READ_SECOND = "day_complete_read_second";//已阅读时间
    public static final String DAY_COMPLETE_READ_ARTICLE = "day_complete_read_article";//已阅读阅读文章数
    public static final String DAY_LEARN_TOTAL_TIME = "day_learn_total_time";//已阅读文章总时间
    public static final String DAY_COMPLETE_LEARN_SECONDS = "day_complete_learn_second";//已学习时间
    public static final String DAY_COMPLETE_READ_IDS = "day_complete_read_ids";//已阅读有效文章的id


    public static final String APP_TOTAL_RUN_TIME = "app_total_run_time";//app启动总时长
    public static final String APP_TOTAL_BOOK_USE_TIME = "app_total_book_use_time";//使用文章总时长
    public static final String APP_TOTAL_LISTEN_USE_TIME = "app_total_listen_use_time";//使用听书总时长

    public static final String APP_LAUNCH_DATE = "app_launch_date";//启动日期
    public static final String APP_LAUNCH_DATE_NUM = "app_launch_date_num";//启动日期编号

    public static final String APP_CURR_DAY_BOOK_USE_TIME = "app_curr_day_book_use_time";//今日使用文章时长
    public static final String APP_CURR_DAY_LISTEN_USE_TIME = "app_curr_day_listen_use_time";//今日使用听书时长
    public static final String APP_CURR_DAY_QUERY_TIME = "app_curr_day_query_time";//今日查词次数
    public static final String APP_CURR_DAY_WORD_FAVOR_NUM = "app_curr_day_word_favor_num";//今日收藏(加生词)数
    public static final String APP_CURR_DAY_BOOK_FAVOR_NUM = "app_curr_day_book_favor_num";//今日收藏文章数
    public static final String APP_CURR_DAY_BOOK_READ_NUM = "app_curr_day_book_read_num";//今日打开文章数
    public static final String APP_CURR_DAY_READ_CHAPTER_NUM = "app_curr_day_read_chapter_num";//今日阅读章节数
    public static final String APP_CURR_DAY_CHAPTER_DOWNLOAD_NUM = "app_curr_day_chapter_download_num";//今日下载章节数
    public static final String APP_CURR_DAY_MOVE_PAGE_NUM = "app_curr_day_move_page_num";//今日翻页数
    public static final String APP_CURR_DAY_LISTEN_PLAY_NUM = "app_curr_day_listen_play_num";//今日播放听书数
    public static final String APP_CURR_DAY_LISTEN_DOWNLOAD_NUM = "app_curr_day_listen_download_num";//今日下载听书数
    public static final String APP_CURR_DAY_LISTEN_MENU_FAVOR_NUM = "app_curr_day_listen_menu_favor_num";//今日收藏听书文件夹数



    /**
     * Although the field names say TOTAL_DAY, their trailing comments describe these as averages.
     * Nothing here computes any value; these are only the identifiers.
     */
    public static final String APP_TOTAL_DAY_QUERY_TIME = "app_total_day_query_time";//平均查词次数
    public static final String APP_TOTAL_DAY_WORD_FAVOR_NUM = "app_total_day_word_favor_num";//平均收藏(加生词)数
    public static final String APP_TOTAL_DAY_BOOK_FAVOR_NUM = "app_total_day_book_favor_num";//平均收藏文章数
    public static final String APP_TOTAL_DAY_BOOK_READ_NUM = "app_total_day_book_read_num";//平均打开文章数
    public static final String APP_TOTAL_DAY_READ_CHAPTER_NUM = "app_total_day_read_chapter_num";//平均阅读章节数
    public static final String APP_TOTAL_DAY_CHAPTER_DOWNLOAD_NUM = "app_total_day_chapter_download_num";//平均下载章节数

    public static final String WORD_LOCK_OPEN = "word_lock_open";//词汇锁屏绑定开关
    public static final String WORD_LOCK_CLASS_TYPE = "word_lock_class_type";//词汇锁屏绑定分类类型
    public static final String WORD_LOCK_CLASS_TATA_WORD_BOOK = "word_lock_class_tata_word_book";//词汇锁屏绑定我的词书类型

    //提示登录成功
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String NOTIFY_WORD_SEARCH_CLICK = "notify_word_search_click";
    public static final String NOTIFY_WORD_SEARCH_CLICK_PRE = "notify_word_search_click_pre";
    public static final String NOTIFY_SEARCH_WORD_OPEN = "notify_search_word_open";
    public static final String NOTIFY_WORD_REVIEW_CLICK = "notify_word_review_click";
    public static final String NOTIFY_WORD_REVIEW_LAST_SHOW_TIME = "notify_word_review_last_show_time";
    public static final String RADISHDICT_CHINESE_SWITCH="radishdict_chinese_switch";

    public static final String TAKE_WORD_HINT_SHOWED = "take_word_hint_showed";
    public static final String REFRESH_TAKE_WORD_SETTING = "refresh_take_word_setting";

    /**
     * The value says review while the field says learn, and WORD_LEARN_TARGET_COUNT and
     * KEY_LEARN_DAY follow the same pattern. Match by the value text, not the field name.
     */
    public static final String KEY_WORD_LEARN_COUNT = "key_word_review_count";


    public static String HIDE_CHANNEL = "";
    public static final String KEY_LEARN_DAY = "key_review_day";
    public static final String WORD_REVIEW_SETTING = "word_review_setting";

    public static final String KEY_AD_PERSONAL_PERMISSION = "personal_ad_setting";// 个性化广告开关
    public static final String QQ_AD_CONGIG_INIT = "radishdict_qqad_config_init";

    /**
     * Unlike its neighbours, this is display text in Chinese, a message that no matching word was
     * found in the dictionary, not an identifier.
     */
    public static final String OFFLINE_DICT_SEARCH_NO_DATA = "词典中没有找到匹配的单词";

    //微信ID
    public static final String APP_ID_WEIXIN_SIGNED = "WEIXIN_SIGNED_APP_ID_PLACEHOLDER";
    public static final String APP_ID_WEIXIN_TEST = "WEIXIN_TEST_APP_ID_PLACEHOLDER";

    /**
     * Non-final flag that starts true and may be reassigned at run time, like the other non-final
     * statics.
     */
    public static boolean HIDE_CAMERA_TRANSLATE = true;

    /**
     * Public and mutable: the static block fills it once at class load, but any caller can still
     * add, replace or remove entries.
     */
    public static Map<String, String> wordFormMap = new HashMap<String, String>();

    static {
        // Keys are English part-of-speech abbreviations including the trailing dot, so lookups
        // must pass them in exactly that form. Because v., vi. and vt. all map to the same label,
        // the map cannot be inverted one-to-one.
        wordFormMap.put("n.",   "名词");
        wordFormMap.put("pron.","代词");
        wordFormMap.put("adj.", "形容词");
        wordFormMap.put("adv.", "副词");
        wordFormMap.put("v.",   "动词");
        wordFormMap.put("vi.",  "动词");
        wordFormMap.put("vt.",  "动词");
        wordFormMap.put("num.", "数词");
        wordFormMap.put("art.", "冠词");
        wordFormMap.put("prep.","介词");
        wordFormMap.put("conj.","连词");
        wordFormMap.put("interj.","感叹词");
    }

}
