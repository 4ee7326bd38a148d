package com.tormevex.base;

/**
 * 应用的配置：产品名、版本、渠道、界面上的名称，以及运行时得到的会员状态和登录用户。
 */
public class UserConfig {
    public static String product = "radishdict";
    public static String verCode = "1";
    public static String CHANNEL = "official";
    public static String APP_NAME = "萝卜词典";
    public static String APP_LOGO_TEXT = "萝卜词典";
    // 0 表示没有 logo 图
    public static int APP_LOGO_RES = 0;
    public static String COMPANY_NAME = "萝卜词典团队";
    public static String APP_UPDATE_HANDLER = "QueryAppUpdateHandler";
    public static int GROUP_ID = 1;

    // 第三方登录/分享的应用编号：没有可用的值
    public static String QQ_APP_ID = "";
    public static String QQ_SCOPE = "get_user_info";
    public static String WX_APP_ID = "";
    public static boolean TATA_SUPPORT_TATA_SHARE = false;

    public static boolean DEBUG_FLAG = false;
    // true 时各 URLS 用测试服务器地址；保持 false
    public static boolean DEBUG_HOST = false;

    // 会员状态，由 UserDataMan 查询后设置
    public static boolean VIP_FLAG = false;
    public static int VIP_EXPIRE_DAY = 0;

    // 激励广告的门槛，广告配置可改
    public static int LIMIT_ACTIVE_DAYS = 3;
    public static int LIMIT_READ_CHAPTER_NUM = 3;
    public static int LIMIT_READ_TIME_NUM = 10;

    // 当前登录用户，随每个请求发给服务器；未登录时为 null
    public static String loginUserId;
    public static String loginUserType;
    public static String loginUserName;

    public static void setLoginUser(String userId, String userType, String userName) {
        loginUserId = userId;
        loginUserType = userType;
        loginUserName = userName;
    }
}
