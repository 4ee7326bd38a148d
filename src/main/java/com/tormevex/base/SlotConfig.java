/*
 * Static, reassignable string keys, most of them formed by appending a fixed tag to
 * UserConfig.product.
 */
package com.tormevex.base;

public class SlotConfig {

    /**
     * These three keys share one identical value.
     */
    public static String CATEGORY_SLOT_KEY = "YOUR_PUBLISHER_KEY";
    public static String SHELF_SLOT_KEY = "YOUR_PUBLISHER_KEY";
    public static String SEARCH_SLOT_KEY = "YOUR_PUBLISHER_KEY";

    public static String SPLASH_SLOT_KEY = "radishdict-splash-qqttv1";
    /**
     * The concatenation happens once, at class initialization, so a later change to
     * UserConfig.product does not alter these keys; e.g. a product of p gives p-banner123.
     */
    public static String BANNER_SLOT_KEY = UserConfig.product + "-banner123";
    public static String BANNER_BIG_SLOT_KEY = UserConfig.product + "-bigbanner";
    public static String HONGBAO_SLOT_KEY = UserConfig.product + "-hongbao";
    public static String FLOAT_SLOT_KEY = UserConfig.product + "-float";
    public static String INTERSTITIAL_SLOT_KEY = UserConfig.product + "-interstitial";
    public static String INTERSTITIAL_SLOT_KEY2 = UserConfig.product + "-interstitial2";
    public static String INTERSTITIAL_SLOT_KEY3 = "radishdict-interstitial-qqttv1";
    public static String REWARD_VIDEO_SLOT_KEY = UserConfig.product + "-rewardvideo-detail-qqttv4";

    public static String SHELF_TOP_SLOT_KEY = UserConfig.product + "-shelf-top";   // 书架
    /**
     * Same value as SHELF_TOP_SLOT_KEY.
     */
    public static String BOOK_BROWSER_SLOT_KEY = UserConfig.product + "-shelf-top";   // 书架

    public static String PREVLOAD_KEY = UserConfig.product + "-prevload-qqttv4";   //预加载信息流广告的位置
    public static String MIXED_ADS_CONFIGS = UserConfig.product + "-mixads-qqttv4"; // 信息流广告的配置

    /**
     * Same value as REWARD_VIDEO_SLOT_KEY.
     */
    public static String REWARD_DETAIL_CONFIGS = UserConfig.product + "-rewardvideo-detail-qqttv4";   // 详情页激励视频广告配置
    public static String REWARD_READER_CONFIGS = UserConfig.product + "-rewardvideo-reader-qqttv4";
    public static String REWARD_CHAPTER_CONFIGS = UserConfig.product + "-rewardvideo-chapter-qqttv4";

}
