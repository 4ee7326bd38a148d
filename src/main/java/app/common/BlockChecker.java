/*
 * Treats the app as blocked while the isShowAgreement preference is true, which is also its value
 * until false is saved.
 */
package app.common;

import android.content.Context;

import com.tormevex.base.http.SuperDataMan;

/**
 * 用户还没有同意用户协议与隐私政策时，不请求广告、不探测服务器地址。
 */
public class BlockChecker {

    public static boolean isBlocked(Context context) {
        return SuperDataMan.getPref("isShowAgreement", true);
    }
}
