/*
 * Holds a flat set of public static final String constants, each naming one user action, duration
 * or outcome, grouped by screen or feature in declaration order. Every value except
 * IFLYTEK_RECOGNITION_OPERATION starts with a hyphen and uses lowercase hyphen-separated words, so
 * it can be appended after another string without adding a separator. The class keeps no state and
 * has no methods; callers read the fields directly. Several fields share one string value, so code
 * that compares or keys on the strings cannot tell those fields apart.
 */
package com.tormevex.base.util;

/**
 * Each field is static, final and set from a string literal, which makes it a compile-time
 * constant. The Java compiler copies the literal into every class that reads it, so a changed
 * value only reaches classes that are recompiled along with this one.
 */
public class BehaviourConst {
    public static final String HOME_READ_ITEM_CLICK = "-home-read-item-click";
    public static final String HOME_BOTTOM_TAB_SELECTED = "-home-bottom-tab-selected";
    /**
     * Outcome pairs in this class mostly differ only in their last word. Here the suffixes are
     * "-fail" and "-ok", so a consumer matching on a shared prefix such as "-feed-to-me" would
     * catch both.
     */
    public static final String FEED_TO_ME_FAIL = "-feed-to-me-fail";
    public static final String FEED_TO_ME_OK = "-feed-to-me-ok";
    /**
     * FEED_USER_AGREEMENT, LOGIN_USER_AGREEMENT, REGISTER_USER_AGREEMENT and
     * UPDATE_PWD_USER_AGREEMENT all hold "-about-user-agreement". Their PRIVACY counterparts all
     * hold "-about-user-privacy". The string alone therefore does not show which of these fields
     * produced it.
     */
    public static final String FEED_USER_AGREEMENT = "-about-user-agreement";//点击关于页面的用户协议跳转
    public static final String FEED_USER_PRIVACY = "-about-user-privacy";//点击关于页面的隐私政策跳转
    /**
     * The settings-page logout and the edit-nickname logout have different values
     * ("-logout-action" and "-edit-user-logout"), so these two stay separable.
     */
    public static final String FEED_USER_LOGOUT = "-logout-action";//设置页退出登录点击
    public static final String EDIT_USER_LOGOUT = "-edit-user-logout";//编辑昵称退出登录点击
    /**
     * The trailing hyphen is part of the value, so a scene type appended directly forms one label.
     * For example, LOGIN_FROM + "mine" gives "-login-from-mine" with no extra separator needed.
     */
    public static final String LOGIN_FROM = "-login-from-";//点击 跳转登录界面，不同场景打点，在后面加 类型
    /**
     * LOGIN_USER_AGREEMENT and REGISTER_USER_AGREEMENT are equal compile-time constants. Putting
     * both as case labels in one switch on a String would fail to compile as a duplicate label.
     */
    public static final String LOGIN_USER_AGREEMENT = "-about-user-agreement";//点击登录页面的用户协议跳转
    public static final String LOGIN_USER_PRIVACY = "-about-user-privacy";//点击登录页面的隐私政策跳转
    public static final String REGISTER_USER_AGREEMENT = "-about-user-agreement";//点击注册页面的用户协议跳转
    public static final String REGISTER_USER_PRIVACY = "-about-user-privacy";//点击注册页面的隐私政策跳转
    /**
     * The unbind, update-password, change-bind and bind-phone groups share one shape. A send-code
     * pair ends in "-send-valid-ok" / "-send-valid-bad", then an action pair ends in "-ok" /
     * "-bad".
     */
    public static final String UNBIND_PHONE_VALID_SUCCESS = "-unbind-phone-send-valid-ok";//发送验证码成功
    public static final String UNBIND_PHONE_VALID_FAIL = "-unbind-phone-send-valid-bad";//发送验证码失败
    public static final String UNBIND_PHONE_SUCCESS = "-unbind-phone-ok";//解绑手机成功
    public static final String UNBIND_PHONE_FAIL = "-unbind-phone-bad";//解绑手机失败
    /**
     * The update-password action pair adds "-update" before the outcome ("-update-pwd-update-ok"),
     * unlike the unbind pair, which goes straight to "-ok".
     */
    public static final String UPDATE_PWD_VALID_SUCCESS = "-update-pwd-send-valid-ok";//修改密码发送验证码成功
    public static final String UPDATE_PWD_VALID_FAIL = "-update-pwd-send-valid-bad";//修改密码发送验证码失败
    public static final String UPDATE_PWD_SUCCESS = "-update-pwd-update-ok";//修改密码修改成功
    public static final String UPDATE_PWD_FAIL = "-update-pwd-update-bad";//修改密码修改失败
    public static final String UPDATE_PWD_USER_AGREEMENT = "-about-user-agreement";//点击修改密码页面的用户协议跳转
    public static final String UPDATE_PWD_USER_PRIVACY = "-about-user-privacy";//点击修改密码页面的隐私政策跳转
    /**
     * The change-bind send-code values carry their own "-change-bind-" prefix, distinct from the
     * unbind and bind send-code values.
     */
    public static final String CHANGE_BIND_VALID_SUCCESS = "-change-bind-send-valid-ok";//换绑手机发送验证码成功
    public static final String CHANGE_BIND_VALID_FAIL = "-change-bind-send-valid-bad";//换绑手机发送验证码失败
    public static final String CHANGE_BIND_PHONE_SUCCESS = "-unbind-phone-ok";//换绑手机成功
    public static final String CHANGE_BIND_PHONE_FAIL = "-unbind-phone-bad";//换绑手机失败
    public static final String BIND_PHONE_VALID_SUCCESS = "-bind-phone-send-valid-ok";//绑定手机发送验证码成功
    public static final String BIND_PHONE_VALID_FAIL = "-bind-phone-send-valid-bad";//绑定手机发送验证码失败
    public static final String BIND_PHONE_SUCCESS = "-bind-phone-ok";//绑定手机成功
    public static final String BIND_PHONE_FAIL = "-bind-phone-bad";//绑定手机失败
    /**
     * Unlike the agreement and privacy fields of the about, login, register and update-password
     * screens, these two have their own "-bind-phone-" values, so they stay distinguishable.
     */
    public static final String BIND_PHONE_AGREEMENT = "-bind-phone-agreement";//点击绑定手机页用户协议跳转
    public static final String BIND_PHONE_PRIVACY = "-bind-phone-privacy";//点击绑定手机页隐私政策跳转
    /**
     * The user-edit outcome pair follows the "-ok" / "-bad" suffix style rather than "-success" /
     * "-fail".
     */
    public static final String USER_EDIT_OK = "-user-edit-ok";//用户编辑修改成功
    public static final String USER_EDIT_BAD = "-user-edit-bad";//用户编辑修改失败
    public static final String WORD_DETAIL_SEARCH_AUTO_PLAY = "-word-detail-search-auto-play";//查询详情 查词页面自动播放开关 点击
    public static final String WORD_DETAIL_AUTO_ADD_TO_MOREN = "-word-detail-auto-add-to-moren";//查询详情 detail页面 自动加入到默认收藏夹 点击
    /**
     * The successful add-to-collection value has no outcome suffix, while the failure adds
     * "-fail". A prefix match on "-word-detail-add-collect" covers both.
     */
    public static final String WORD_DETAIL_ADD_COLLECT = "-word-detail-add-collect";//点击添加到收藏网络请求成功
    public static final String WORD_DETAIL_ADD_COLLECT_FAIL = "-word-detail-add-collect-fail";//点击添加到收藏网络请求失败
    public static final String WORD_DETAIL_CANCEL_COLLECT = "-word-detail-cancel-collect";//点击取消收藏网络请求成功
    public static final String WORD_DETAIL_CANCEL_COLLECT_FAIL = "-word-detail-cancel-collect";//点击取消收藏网络请求失败
    public static final String WORD_DETAIL_ERROR_CORRECTION_CLICK = "-word-detail-error-correction-click";//查词详情点击纠错 点击
    public static final String WORD_DETAIL_CLICK_SEARCH_WORD = "-word-detail-click-search-word";//查词详情 tab 点击查询框 点击
    public static final String WORD_DETAILS_TO_ONLINE_DICT_MANAGER = "-word-details-to-online-dict-manager";//查词详情 切换词典 点击
    public static final String WORD_DETAIL_SETTING_CLICK = "-word-detail-setting-click";//查词详情 tab 设置 点击
    public static final String WORD_DETAIL_TAB_SELECTED = "-word-detail-tab-slected";//查词详情 tab 选中
    public static final String WORD_DETAIL_ONLINE_DICT_ITEM_CLICK = "-word-detail-online-dict-item-click";//详情页内切换词典->指定词典 点击
    public static final String WORD_DETAIL_WORLD_VOICE_CLICK = "-word-detail-world-voice-click";
    /**
     * Most READ_ARTICLE fields name click counts, but READ_ARTICLE_LEARN_TIME names a stay
     * duration. The constant is only the label and holds no time itself.
     */
    public static final String READ_ARTICLE_READ_COMPLETE_BTN = "-read-article-read-complete-btn";//阅读文章 阅读完成 点击次数
    public static final String READ_ARTICLE_LEARN_TIME = "-read-article-learn-time";//阅读文章 学习时长 停留时长
    public static final String READ_ARTICLE_LANGUAGE_BTN = "-read-article-language-btn";//阅读文章 文章设置 语言模式 点击次数
    public static final String READ_ARTICLE_WORD_LEVEL_BTN = "-read-article-word-level-btn";//阅读文章 文章设置 单词分级 点击次数 与是否打开
    public static final String READ_ARTICLE_SHARE_BTN = "-read-article-share-btn";//阅读文章 分享 点击
    public static final String READ_ARTICLE_SETTING_FONT_ITEM = "-read-article-setting-font-item";//阅读文章 文章设置 切换字体 点击
    public static final String READ_BROWSER_CLICK = "-read-browser-click";
    public static final String WORD_REVIEW_TO_DAKA = "-word-review-to-daka";//查词记录 点击查看打卡
    /**
     * WORD_REVIEW_TIME is a duration label, while the neighbouring understanding and do-not-know
     * fields are labels for counts, per their comments.
     */
    public static final String WORD_REVIEW_TIME = "-word-review-time";//查词记录 停留 时间
    public static final String WORD_REVIEW_UNDERSTANDING_CLICK = "-word-review-understanding-click";//查词记录 认识 数量
    public static final String WORD_REVIEW_DO_NOT_KNOW_CLICK = "-word-review-do-not-know-click";//查词记录 不认识 数量
    public static final String WORD_REVIEW_AUTO_PLAY_CLICK = "-word-review-auto-play-click";//查词记录 自动播放 点击
    /**
     * The lookup group uses a "-lookup-" prefix, except LOOK_UP_WORD_SENTENCE
     * ("-lookup-query-wordline") and ERROR_WORD_SENTENCE ("-error-query-word-wordline"). Their
     * values do not mirror their field names, so search by the literal when tracing them.
     */
    public static final String LOOK_UP_WORD = "-lookup-word"; //外部查词直接进入翻译页面查看释义详情
    public static final String LOOK_UP_WORD_DETAIL = "-lookup-word-detail"; //外部查词点击查看完整词典跳转查词详情页次数
    public static final String LOOK_UP_WORD_VOICE = "-lookup-word-voice"; //外部查词点击播放按钮
    public static final String LOOK_UP_WORD_SENTENCE = "-lookup-query-wordline"; //外部查词点击查看例句按钮
    public static final String ERROR_WORD_SENTENCE = "-error-query-word-wordline"; //外部查词点击反馈错误按钮
    public static final String LOOK_UP_WORD_ADD_FAVOR = "-lookup-word-favor"; //外部查词添加收藏按钮次数
    public static final String LOOK_UP_WORD_DELETE_FAVOR = "-lookup-word-unfavor"; //外部查词删除收藏按钮次数
    /**
     * These two values use the "-word-detail-" prefix despite the WORD_BOOK_DETAIL field names.
     * They also differ from the WORD_DETAIL_ADD_COLLECT values, so the two favourite paths produce
     * different strings.
     */
    public static final String WORD_BOOK_DETAIL_DELETE_FAVOR = "-word-detail-unfavor"; //查词详情取消收藏
    public static final String WORD_BOOK_DETAIL_ADD_FAVOR = "-word-detail-favor"; //查词详情添加收藏
    /**
     * The "my page" entries share a "-mine-" prefix. NOTIFY_SEARCH_WORD_SETTING_OPEN_OR_CLOSE
     * further down drops it.
     */
    public static final String MINE_OFFLINE_DICT = "-mine-offline-dict"; //我的-离线词典
    public static final String MINE_ONLINE_DICT = "-mine-online-dict"; //我的-在线词典
    public static final String MINE_MARKET = "-mine-market";//我的 点击去市场
    public static final String MINE_SHARE_OTHERS = "-mine-share-others";//我的 点击分享给朋友
    public static final String MINE_JOIN_VIP_GROUP = "-mine-join-vip-group";//我的 点击进群
    public static final String MINE_NOTIFY_SEARCH_WORD_SETTING = "-mine-notify-search-word-setting";//我的 通知栏查词 点击选项
    /**
     * One value covers both turning the notification-bar lookup on and off. The direction is not
     * part of the string.
     */
    public static final String NOTIFY_SEARCH_WORD_SETTING_OPEN_OR_CLOSE = "-notify-search-word-setting-open-or-close";
    public static final String MINE_WORD_LOCK_SETTING = "-mine-word-lock-setting";//我的 锁屏单词 点击选项
    public static final String MINE_MY_TARGET = "-mine-my-target";//我的 我的学习目标 点击
    public static final String MINE_SETTING = "-mine-setting";//我的 设置 点击
    public static final String MINE_FEEDBACK = "-mine-feedback";//我的 反馈 点击
    public static final String MINE_REPORT = "-mine-report";//我的 举报 点击
    /**
     * The report-comment pair uses "-success" / "-fail" suffixes, a third outcome style besides
     * "-ok" / "-bad" and "-ok" / "-fail".
     */
    public static final String REPORT_COMMENT_SUCCESS = "-report-comment-success";
    public static final String REPORT_COMMENT_FAIL = "-report-comment-fail";
    public static final String MINE_AVATAR = "-mine-avatar";//我的 头像 点击
    public static final String MINE_TAKE_WORD_SETTING = "-mine-take-word-setting";//我的 取词 点击去设置
    public static final String NOTIFICATION_BAR_CLICK = "-notification-bar-click";//通知栏查词 点击
    public static final String NOTIFICATION_BAR_ITEM_CLICK = "-notification-bar-item-click";//通知栏查词 item 点击
    public static final String LOCAL_WORD_HISTORY_ITEM_CLICK = "-local-word-history-item-click";
    public static final String LOCAL_WORD_QUERY_ITEM_CLICK = "-local-word-query-item-click";
    /**
     * The home page and settings page each have a forced-update and an optional-update download
     * value, giving four distinct strings.
     */
    public static final String HOME_MUST_UPDATE_DOWNLOAD = "-home-must-update-download";//主页 强制更新 点击
    public static final String HOME_UPDATE_DOWNLOAD = "-home-update-download";//主页 更新 点击
    public static final String BEFORE_DAILY_SENTENCE_CLICK_FOLLOW_UP = "-before-daily-sentence-click-follow-up";//首页 每日一句 更多版本 每日新句 跟读次数 点击
    public static final String BEFORE_DAILY_SENTENCE_CLICK_ITEM = "-before-daily-sentence-click-follow-up";//首页 每日一句 更多版本 每日新句 VIP文章 点击
    public static final String SETTING_MUST_UPDATE_DOWNLOAD = "-setting-must-update-download";//设置 强制更新 点击
    public static final String SETTING_UPDATE_DOWNLOAD = "-setting-update-download";//设置 更新 点击
    /**
     * Entering an offline dictionary and expanding one are separate values under the
     * "-offline-dict-" prefix.
     */
    public static final String OFFLINE_DICT_ENTER = "-offline-dict-enter";//离线词典 点击词典 进入词典内部
    public static final String OFFLINE_DICT_EXTEND_WORDS = "-offline-dict-extend-words";//离线词典 点击词典 展开
    /**
     * The plain share values abbreviate the targets ("-wx", "-qq", "-qzone"). The SHARE_IMAGE_TO
     * values spell them out ("weixin", "qq-zone"), so the two sets never collide. SHARE_VLOG holds
     * "-share-weibo".
     */
    public static final String SHARE_WECHAT = "-share-wx"; //分享（微信）
    public static final String SHARE_WECHAT_TIMELINE = "-share-wx-timeline"; //分享（朋友圈）
    public static final String SHARE_QQ = "-share-qq"; //分享（QQ好友）
    public static final String SHARE_QZONE = "-share-qzone"; //分享（QQ空间）
    public static final String SHARE_VLOG = "-share-weibo"; //分享（微博）
    public static final String SHARE_IMAGE_TO_WEIXIN = "-share-image-to-weixin";
    public static final String SHARE_IMAGE_TO_WEIXIN_CIRCLE = "-share-image-to-weixin-circle";
    public static final String SHARE_IMAGE_TO_QQ = "-share-image-to-qq";
    public static final String SHARE_IMAGE_TO_QQ_ZONE = "-share-image-to-qq-zone";
    /**
     * OCR_CALL_USE_TIME names a duration, like the other TIME and STAY_TIME fields, not a count.
     */
    public static final String OCR_CALL_USE_TIME = "-ocr-call-use-time"; //调用OCR文字识别的时长
    public static final String COPY_CONTENT_SEARCH = "-copy-content-search"; //主界面可识别的复制内容，粘贴并查询
    /**
     * Creating, updating and deleting a word book each get their own value under the "-word-book-"
     * prefix.
     */
    public static final String WORD_BOOK_CREATE = "-word-book-create";
    public static final String WORD_BOOK_UPDATE = "-word-book-update";
    public static final String WORD_BOOK_DELETE = "-word-book-delete";
    public static final String WORD_BOOK_EDIT_CLICK = "-word-book-edit-click";
    public static final String WORD_BOOK_FAST_LEARN_CLICK = "-word-book-fast-learn-click";
    public static final String WORD_BOOK_FAST_REVIEW_BTN_CLICK = "-word-book-fast-review-btn-click";
    public static final String WORD_BOOK_LONG_CLICK_TO_WORD_PLAY = "-word-book-long-click-to-word-play";
    /**
     * As with the notification-bar switch, opening and closing the lock-screen word setting share
     * one value.
     */
    public static final String WORD_LOCK_SETTING_OPEN_OR_CLOSE = "-word-lock-setting-open-or-close";
    public static final String WORD_LOCK_SETTING_CLASS_SELECT = "-word-lock-setting-class-select";
    public static final String WORD_LOCK_COLLECT_WORD_CLICK = "-word-lock-collect-word-click";
    public static final String WORD_LOCK_SEARCH_WORD = "-word-lock-search-word";
    public static final String WORD_LOCK_SHOW_MORE_WORD_DETAILS_CLICK="-word-lock-show-more-word-details-click";
    public static final String WORD_LOCK_SHOW_WORD_DETAILS_CLICK="-word-lock-show-word-details-click";
    /**
     * The value carries "-word-book-setting-click" rather than a word-card prefix, so a search for
     * "word-card" will not find this label.
     */
    public static final String WORD_CARD_SETTING_CLICK = "-word-book-setting-click";
    /**
     * WORD_LEARN_SETTING fields are labels for changing a setting in the settings view. The
     * WORD_LEARN_SWITCH fields below are separate labels with a "-word-learn-switch-" prefix, so
     * one kind of change can appear under two strings depending on the field used.
     */
    public static final String WORD_LEARN_STAY_TIME = "-word-learn-stay-time";
    public static final String WORD_LEARN_SETTING_SIMPLE_PLAY = "-word-learn-setting-simple-play";
    public static final String WORD_LEARN_SETTING_DEFAULT_PRONUNCIATION = "-word-learn-setting-default-pronunciation";
    public static final String WORD_LEARN_SETTING_PLAY_CHINESE = "-word-learn-setting-play-chinese";
    public static final String WORD_LEARN_SETTING_AUTO_PLAY = "-word-learn-setting-auto-play";
    public static final String WORD_LEARN_SETTING_AUTO_PLAY_LENGTH_OF_STAY = "-word-learn-setting-auto-play-length-of-stay";
    public static final String WORD_LEARN_SETTING_LOOP_COUNT = "-word-learn-setting-loop-count";
    public static final String WORD_LEARN_SETTING_WORD_CARD_SHOW_MODE = "-word-learn-setting-word-card-show-mode";
    public static final String WORD_LEARN_SETTING_QUERY_WORD_AUTO_ADD_TO_WORD_BOOK = "-word-learn-setting-query-word-auto-add-to-word-book";
    public static final String WORD_LEARN_SEE_DETAILED_EXPLANATION = "-word-learn-see-detailed-explanation";
    public static final String WORD_LEARN_SWITCH_WORD_CARD_SHOW_MODE = "-word-learn-switch-word-card-show-mode";
    public static final String WORD_LEARN_SWITCH_AUTO_PLAY = "-word-learn-switch-auto-play";
    public static final String WORD_LEARN_SWITCH_PLAY_ORDER = "-word-learn-switch-play-order";
    public static final String WORD_LEARN_PLAY_PRONUNCIATION = "-word-learn-play-pronunciation";
    /**
     * Playing a pronunciation and failing to play one are separate values; the failure appends
     * "-fail".
     */
    public static final String WORD_LEARN_PLAY_PRONUNCIATION_FAIL = "-word-learn-play-pronunciation-fail";
    /**
     * Calendar actions share a "-calendar-" prefix. The entry click from the word book is under
     * "-word-book-".
     */
    public static final String WORD_BOOK_CALENDAR_CLICK = "-word-book-calendar-click";
    public static final String CALENDAR_TODAY_CLICK = "-calendar-today-click";
    public static final String CALENDAR_QUICK_REVIEW_CLICK = "-calendar-quick-review-click";
    public static final String CALENDAR_TO_DAKA = "-calendar-to-daka";
    public static final String CALENDAR_TO_SHARE = "-calendar-to-share";
    public static final String WORD_BOOK_DETAIL_ITEM_CLICK = "-word-book-detail-item-click";
    public static final String WORD_BOOK_DETAIL_SEARCH_WORD = "-word-book-detail-search-word";
    public static final String WORD_BOOK_DETAIL_EDIT_CLICK = "-word-book-detail-edit-click";
    public static final String WORD_BOOK_DETAIL_DELETE_WORD = "-word-book-detail-delete-word";
    public static final String WORD_BOOK_DETAIL_MOVE_WORDS = "-word-book-detail-move-words";
    /**
     * The value reads "-click-word-learn" although the field name says CARD_LEARN; search by the
     * literal.
     */
    public static final String WORD_BOOK_DETAIL_CLICK_CARD_LEARN = "-word-book-detail-click-word-learn";
    public static final String WORD_BOOK_DETAIL_REVIEW_CLICK = "-word-book-detail-review-click";
    public static final String WORD_BOOK_DETAIL_NO_REVIEW = "-word-book-detail-no-review";
    public static final String WORD_BOOK_DETAIL_SELECT_TAB = "-word-book-detail-select-tab";
    public static final String WORD_BOOK_DETAIL_MASK_CLICK = "-word-book-detail-mask-click";
    public static final String WORD_BOOK_DETAIL_RANDOM_REVIEW_CLICK = "-word-book-detail-random-review-click";
    public static final String WORD_BOOK_DETAIL_WORD_ITEM_PLAY_CLICK = "-word-book-detail-word-item-play-click";
    public static final String WORD_BOOK_DETAIL_WORD_DETAIL_CLICK = "-word-book-detail-word-detail-click";
    /**
     * Setting the target and setting the learn target count are distinct values.
     */
    public static final String MY_TARGET_SET = "-my-target-set";
    public static final String SET_LEARN_TARGET_COUNT = "-set-learn-target-count";
    /**
     * Daily-sentence labels share "-daily-sentence-". The score-share targets reuse the suffixes
     * of the SHARE_IMAGE_TO fields (weixin, weixin-circle, qq, qq-zone) under
     * "-daily-sentence-score-share-to-".
     */
    public static final String DAILY_SENTENCE_VIEW_RATING = "-daily-sentence-view-rating";
    public static final String DAILY_SENTENCE_CLICK_QUERY_WORD = "-daily-sentence-click-query-word";
    public static final String DAILY_SENTENCE_CLICK_FOLLOW_UP = "-daily-sentence-click-follow-up";
    public static final String DAILY_SENTENCE_LISTEN_RECORD = "-daily-sentence-listen-record";
    public static final String DAILY_SENTENCE_SWITCH_SPEED_OF_SPEECH = "-daily-sentence-switch-speed-of-speech";
    public static final String DAILY_SENTENCE_ALL_SENTENCE_CLICK = "-daily-sentence-all-sentence-click";
    public static final String DAILY_SENTENCE_TO_WORD_DETAIL_ACTIVITY = "-daily-sentence-to-word-detail-activity";
    public static final String DAILY_SENTENCE_SCORE_SHARE = "-daily-sentence-score-share";
    public static final String DAILY_SENTENCE_SCORE_SHARE_TO_WEIXIN = "-daily-sentence-score-share-to-weixin";
    public static final String DAILY_SENTENCE_SCORE_SHARE_TO_WEIXIN_CIRCLE = "-daily-sentence-score-share-to-weixin-circle";
    public static final String DAILY_SENTENCE_SCORE_SHARE_TO_QQ = "-daily-sentence-score-share-to-qq";
    public static final String DAILY_SENTENCE_SCORE_SHARE_TO_QQ_ZONE = "-daily-sentence-score-share-to-qq-zone";
    /**
     * Creating and switching online dictionaries, and collecting a word from its web view, each
     * get their own "-online-dict-" value.
     */
    public static final String ONLINE_DICT_CREATE = "-online-dict-create";
    public static final String ONLINE_DICT_SWITCH_DICT = "-online-dict-switch-dict";
    public static final String ONLINE_DICT_WEB_COLLECT_WORD_CLICK = "-online-dict-web-collect-word-click";

    /**
     * The four dictionary-manager item actions (select, delete, update, download) share the
     * "-dict-manager-item-" prefix. DICT_DOWNLOAD_OFFLINE_DICT sits outside it.
     */
    public static final String DICT_MANAGER_ITEM_SELECT = "-dict-manager-item-select";
    public static final String DICT_MANAGER_ITEM_DELETE = "-dict-manager-item-delete";
    public static final String DICT_MANAGER_ITEM_UPDATE = "-dict-manager-item-update";
    public static final String DICT_MANAGER_ITEM_DOWNLOAD = "-dict-manager-item-download";
    public static final String DICT_DOWNLOAD_OFFLINE_DICT = "-dict-download-offline-dict";
    public static final String DIALOG_WORD_LEVEL_FILETR_SUBMIT = "-dialog-word-level-filter-submit";
    /**
     * WORD_DEFINITION_STAY_TIME is another duration label.
     */
    public static final String WORD_DEFINITION_STAY_TIME = "-word-definition-stay-time";
    public static final String WORD_DEFINITION_CREATE_WORDBOOK_FAIL = "-word-definition-create-wordbook-fail";
    public static final String WORD_BOOK_CLICK_CREATE_BTN = "-word-book-click-create-btn";
    /**
     * Voice translation has a start label plus separate success and error outcome labels.
     */
    public static final String VOICE_TRANSLATION_VOICE_RECOGNIZE = "-voice-translation-voice-recognize";
    public static final String VOICE_TRANSLATION_RECOGNIZE_SUCCESS = "-voice-translation-recognize-success";
    public static final String VOICE_TRANSLATION_RECOGNIZE_ERROR = "-voice-translation-recognize-error";
    public static final String CHILD_DICT_ICON_CLICK="-child-dict-icon-click";
    /**
     * The keyword translation outcome pair uses "-ok" / "-bad".
     */
    public static final String TRANSLATE_KEYWORD_OK="-translate-keyword-ok";
    public static final String TRANSLATE_KEYWORD_BAD="-translate-keyword-bad";
    public static final String TRANSLATE_CLEAR="-translate-clear";
    public static final String TRANSLATION_FRAGMENT_USE_TRANSLATION = "-translation-fragment-use-translation";
    public static final String TRANSLATION_PLAY_RESULT_BTN_CLICK = "-translation-play-result-btn-click";
    public static final String PHOTO_TRANSLATION_PHOTO_RECOGNIZE = "-photo-translation-photo-recognize";
    public static final String PHOTO_TRANSLATION_CALL_OCR_SERVICE = "-photo-translation-call-ocr-service";
    /**
     * This value has no leading hyphen and uses underscores instead of hyphens. Concatenating it
     * after another string leaves nothing between the two, and a match on the hyphen pattern used
     * elsewhere will not include it.
     */
    public static final String IFLYTEK_RECOGNITION_OPERATION = "iflytek_recognition_operation";
    public static final String CAMERA_TRANSLATION_FOCUS_TAKE_WORD = "-camera-translation-focus-take-word";
    public static final String APP_ERROR_LOG = "-app-error-log";
    /**
     * The field name says DATA while the value ends in "-date"; search by the literal.
     */
    public static final String APP_LAUNCH_DATA = "-app-launch-date";
    /**
     * The active-day labels run new, range3, range7, range15 and other. The number in each value
     * equals the number in its field name.
     */
    public static final String ACTIVE_DAY_USER_NEW = "-active-day-user-new";
    public static final String ACTIVE_DAY_USER_DAY_3 = "-active-day-user-range3";
    public static final String ACTIVE_DAY_USER_DAY_7 = "-active-day-user-range7";
    public static final String ACTIVE_DAY_USER_DAY_15 = "-active-day-user-range15";
    public static final String ACTIVE_DAY_USER_DAY_OTHER = "-active-day-user-other";
    /**
     * The login-active labels mirror the active-day ones under "-login-active-day-", with
     * "history-user" inserted for the ranged values.
     */
    public static final String LOGIN_ACTIVE_NEW_USER = "-login-active-day-new-user";
    public static final String LOGIN_ACTIVE_3_DAYS = "-login-active-day-history-user-range3";
    public static final String LOGIN_ACTIVE_7_DAYS = "-login-active-day-history-user-range7";
    public static final String LOGIN_ACTIVE_15_DAYS = "-login-active-day-history-user-range15";
    public static final String LOGIN_ACTIVE_MORE_DAYS = "-login-active-day-history-user-range-other";
    public static final String DAY_COMPLETE_READ_ARTICLE = "-day-complete-read-article";
    public static final String DAY_COMPLETE_READ_IDS = "-day-complete-read-ids";
    /**
     * The value ends in "-learn-second", singular, while the field name is plural.
     */
    public static final String DAY_COMPLETE_LEARN_SECONDS = "-day-complete-learn-second";
    public static final String MDX_DICT_FOLLOW_READ_TBN_CLICK = "-mdx-dict-follow-read-btn-click";
    public static final String DICT_VOICE_CLICK = "-dict-voice-click"; // 词典界面播放点击
    public static final String DICT_TAKE_PICTURES_CLICK = "-dict-take-pictures-click"; // 词典界面拍照点击
    public static final String DICT_TRANSLATION_CLICK = "-dict-translation-click"; // 词典界面feed中翻译入口点击
    public static final String DICT_DAILY_SENTENCE_CLICK = "-dict-daily-sentence-click"; // 词典界面feed中每日一句点击
    /**
     * Start and end of follow-reading have separate values, so the two can be counted apart.
     */
    public static final String SENTENCE_FOLLOW_READ_START = "-sentence-follow-read-start"; // 跟读词典释义跟读开始的次数
    public static final String SENTENCE_FOLLOW_READ_END = "-sentence-follow-read-end"; // 跟读词典释义跟读结束的次数
    public static final String DICT_FOLLOW_READ_CLICK = "-dict-follow-read-click"; // 词典界面feed中跟读入口点击
    public static final String DICT_MORE_DAILY_SENTENCE_CLICK = "-dict-more-daily-sentence-click"; // 词典界面feed中更多版本-每日一句点击
    public static final String TATA_APP_DOWNLOAD = "-tata-app-download";
    /**
     * This value holds uppercase "P" in "openPayment". String equality in Java is case-sensitive,
     * so "-tata-app-openpayment" would not match it.
     */
    public static final String TATA_APP_OPEN_PAYMENT = "-tata-app-openPayment";
    public static final String TATA_WORD_BOOK_ADD_FAIL = "-tata-word-book-add-fail"; //首页查词添加入口 未成功加入单词本
    public static final String TATA_WORD_BOOK_ADD_SUCCESS = "-tata-word-book-add-success"; //首页查词添加入口成功加入单词本
    public static final String TATA_WORD_BOOK_CLICK_SYNCHRONIZE_WORD_BOOK = "-tata-word-book-click-synchronize-word-book"; //首页查词 点击同步单词本入口
    public static final String TATA_WORD_BOOK_CLICK_WORD_BOOK = "-tata-word-book-click-word-book"; //首页查词 点击进入单词本
    public static final String TATA_WORD_BOOK_START_STUDY_CLICK = "-tata-word-book-start-study-click"; //首页查词点击 开始学习（学习tab）
    /**
     * The field name says DELETE, but the value is "-tata-word-book-cancel-delete", distinct from
     * TATA_WORD_BOOK_CANCEL_ADD ("-cancel-add").
     */
    public static final String TATA_WORD_BOOK_DELETE = "-tata-word-book-cancel-delete"; //首页查词点击 从单词本移除
    public static final String TATA_WORD_BOOK_CANCEL_ADD = "-tata-word-book-cancel-add"; //首页查词点击 取消添加
    public static final String TATA_WORD_BOOK_ADD_CLICK = "-tata-word-book-add-click"; //首页查词点击 添加到单词本
    public static final String TATA_WORD_BOOK_LONG_CLICK_WORD_BOOK = "-tata-word-book-long-click-word-book"; //首页查词点击 长按单词本入口
    /**
     * Unlike the OPEN_OR_CLOSE fields, turning word capture on and off use separate values.
     */
    public static final String TAKE_WORD_CLOSE = "-take-word-close"; //取词关闭
    public static final String TAKE_WORD_OPEN = "-take-word-open"; //取词打开
    public static final String TAKE_WORD_COPY_SEARCH = "-take-word-copy-search"; //取词复制并查询
    public static final String TAKE_WORD_CLICK_ICON_SHOW_MENU = "-take-word-click-icon-show-menu"; //取词点击菜单打开
    public static final String TAKE_WORD_CLICK_COPY_BTN = "-take-word-click-copy-btn"; //取词点击复制按钮
    /**
     * The two capture modes are separate values, differing in their last word ("-take-sentence"
     * versus "-take-word").
     */
    public static final String TAKE_WORD_MODE_TAKE_SENTENCE = "-take-word-mode-take-sentence"; //取词模式语义
    public static final String TAKE_WORD_MODE_TAKE_WORD = "-take-word-mode-take-word"; //取词模式单词
    public static final String TAKE_WORD_START_TAKE = "-take-word-start-take"; //开启取词浮窗功能
    public static final String TAKE_WORD_USE_GUIDE = "-take-word-use-guide"; //取词引导页点击使用
    public static final String TAKE_WORD_TRY_ONLINE = "-take-word-try-online"; //取词提示页点击使用
    /**
     * The value starts "-word-card-" while the field name starts WORD_PLAY, so the literal is the
     * search key.
     */
    public static final String WORD_PLAY_TO_WORD_DETAIL_ACTIVITY = "-word-card-to-word-detail-activity";
    public static final String WORD_PLAY_PLAY_LIST_CLICK = "-word-play-play-list-click";
    /**
     * The two interstitial WeChat-button labels differ only by "image" versus "wxcode" in the
     * middle.
     */
    public static final String CUSTOM_INTERSTITIAL_IMAGE_WX_BTN = "-custom-interstitial-image-wx-btn";
    public static final String CUSTOM_INTERSTITIAL_WXCODE_WX_BTN = "-custom-interstitial-wxcode-wx-btn";
    public static final String FULI_CENTER_IMAGE_BTN = "-fuli-center-image-btn";
    public static final String FULI_CENTER_DETAIL_IMAGE_BTN = "-fuli-center-detail-image-btn";
    /**
     * The interstitial lifecycle labels are impression, click, click-close, click-error and
     * dismiss, all under "-custom-interstitial-".
     */
    public static final String CUSTOM_INTERSTITIAL_IMPRESSION = "-custom-interstitial-impression";
    public static final String CUSTOM_INTERSTITIAL_CLICK = "-custom-interstitial-click";
    public static final String CUSTOM_INTERSTITIAL_CLICK_CLOSE = "-custom-interstitial-click-close";
    public static final String CUSTOM_INTERSTITIAL_CLICK_ERROR = "-custom-interstitial-click-error";
    public static final String CUSTOM_INTERSTITIAL_DISSMISS = "-custom-interstitial-dismiss";

}
