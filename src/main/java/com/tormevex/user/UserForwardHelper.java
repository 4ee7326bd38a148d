/*
 * Static navigation helpers for the account screens: each builds an explicit Intent, attaches the
 * extras the target screen reads, and starts it. Helpers that use startActivityForResult deliver
 * the outcome to the calling Activity's onActivityResult. Helpers that take a plain Context add
 * FLAG_ACTIVITY_NEW_TASK, because a non-Activity context cannot start an activity without it.
 * Several helpers apply the shared open-in/open-out animation right after starting the target.
 */
package com.tormevex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UserForwardHelper {

    /**
     * 到绑定手机界面
     */
    public static void toBindPhoneActivity(Activity act, int requenseCode, User user, boolean isFromLogin) {
        Intent i = new Intent(act, BindPhoneActivity.class);
        // putExtra accepts a User only because User is Serializable or Parcelable, and the target
        // receives a copy rebuilt from the extras.
        i.putExtra("user", user);
        i.putExtra("isFromLogin", isFromLogin);
        act.startActivityForResult(i, requenseCode);
        // overridePendingTransition takes effect only when called immediately after the start
        // call, so it must stay in this position.
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * 更换手机界面
     */
    public static void toChangeBindPhoneActivity(Activity act, String phoneNum) {
        Intent i = new Intent(act, ChangeBindPhoneActivity.class);
        i.putExtra("phoneNum", phoneNum);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * 注销本账号界面
     */
    public static void toLogOutSureActivity(Activity act) {
        Intent i = new Intent(act, UserLogOutSureActivity.class);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * 去登录页面
     */
    public static void toLoginActivity(Context act) {
        Intent i = new Intent(act, LoginActivity.class);
        // The caller may pass a non-Activity Context, which requires NEW_TASK to start an
        // activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(i);
    }

    /**
     * 注销手机号页面，带返回值
     */
    public static void toLogoutPhoneActivity(Activity act, int requenseCode, String phoneNum) {
        // Unlike the overload further down, this one takes a request code and waits for a result.
        Intent i = new Intent(act, LogoutPhoneActivity.class);
        i.putExtra("phoneNum", phoneNum);
        act.startActivityForResult(i, requenseCode);
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * 注册页面
     */
    public static void toRegisterActivity(Activity act, String title) {
        Intent i = new Intent(act, RegisterActivity.class);
        i.putExtra("title", title);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared with toThirdLoginActivity(Activity), toUpdatePwdActivity and
        // the four-argument toThirdLoginActivity, so a caller that uses more than one cannot tell
        // their results apart by request code.
        act.startActivityForResult(i, 0);
    }


    /**
     * 第三方登录页面
     */
    public static void toThirdLoginActivity(Activity act) {
        // One of three toThirdLoginActivity overloads chosen by argument types; a call with an
        // Activity and one String resolves to the Context overload below.
        Intent i = new Intent(act, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivityForResult(i, 0);
    }

    /**
     * 修改密码
     */
    public static void toUpdatePwdActivity(Activity act, String title) {
        Intent i = new Intent(act, UpdatePwdActivity.class);
        i.putExtra("title", title);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivityForResult(i, 0);
    }

    /**
     * 编辑详情
     */
    public static void toUserEditActivity(Activity act) {
        Intent i = new Intent(act, UserEditActivity.class);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * 注销账号
     */
    public static void toUserLogOutActivity(Activity act) {
        Intent i = new Intent(act, UserLogOutActivity.class);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * 第三方登录页面
     */
    public static void toThirdLoginActivity(Context act, String originTag) {
        Intent i = new Intent(act, LoginActivity.class);
        i.putExtra("originTag", originTag);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(i);
    }

    /**
     * 注销手机号页面
     */
    public static void toLogoutPhoneActivity(Activity act, String phoneNum) {
        Intent i = new Intent(act, LogoutPhoneActivity.class);
        i.putExtra("phoneNum", phoneNum);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * 第三方登录后带参数返回到原来的页面，带返回值
     */
    public static void toThirdLoginActivity(Activity act, String originTag, String sourceTag, String result) {
        // Sends the origin and source tags and a result string to the login screen, without the
        // transition animation or NEW_TASK that other helpers apply.
        Intent i = new Intent(act, LoginActivity.class);
        i.putExtra("sourceTag", sourceTag);
        i.putExtra("originTag", originTag);
        i.putExtra("result", result);
        act.startActivityForResult(i, 0);
    }

}
