/*
 * Runs the login screen, where a user signs in with mobile number and password or through QQ,
 * WeChat or Weibo, each only after the agreement checkbox is ticked. Each path starts with
 * showLoading, which clears any stored user and shows a dialog. The password path then goes
 * straight to doLoginSuccess. The third-party paths turn the provider's answer into a stored user
 * through UserDataMan and call check, which asks the server to log that user in. WeChat answers
 * arrive as EventBus strings, while QQ and Weibo answers come through SDK listeners fed by
 * onActivityResult. doLoginSuccess queries VIP status and finishes the activity after 200 ms;
 * onDestroy clears the login unless one succeeded.
 */
package com.tormevex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sina.weibo.sdk.net.RequestListener;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.DialogLoading;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.UsersAPI;
import app.ads.ReadingStats;

import de.greenrobot.event.EventBus;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ETActivity {
    public static final String TAG = "thirdlogin";
    private Tencent mTencent;//qq登录使用
    private UserInfo mInfo;//qq登录使用
    private View sendBtn;
    private BaseUiListener uiListener;
    private EditText passwdText;
    private EditText mobileText;
    private CheckBox loginCheckbox;
    /**
     * Lets check start a server-side third-party login at most once per attempt. showLoading sets
     * it true; check and a successful password login set it false.
     */
    private boolean isCheck = true;//用于判断是否查询联合用户
    /**
     * A non-empty value makes queryVipUser open the payment screen with result when
     * UserConfig.VIP_FLAG is off.
     */
    private String sourceTag;
    /**
     * Only logged by doLoginSuccess, as "default" when the intent carries none.
     */
    private String originTag;
    /**
     * Posted as an EventBus event or passed to openPayment by queryVipUser; a null or empty value
     * is never posted.
     */
    private String result;

    private IWXAPI api;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private DialogLoading mDialogLoading;

    /**
     * Created in onCreate and cancelled and cleared in onDestroy.
     */
    private Timer timer;//定时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ruser_login);

        sourceTag = this.getIntent().getStringExtra("sourceTag");
        originTag = this.getIntent().getStringExtra("originTag");
        result = this.getIntent().getStringExtra("result");

        // Built with the application context; QQ results later reach it through the static Tencent
        // calls in onActivityResult.
        mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, this.getApplicationContext());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //通过WXAPIFactory工厂，获取IWXAPI的实例

        api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);

        // Registers the app id with the WeChat client so LoginUtils.weixinLogin can send its
        // request through api.
        api.registerApp(UserConfig.WX_APP_ID);

        loginCheckbox = findViewById(R.id.loginCheckbox);

        View weixinBtn = this.findViewById(R.id.weixinBtn);
        weixinBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox gates every login button; when it is unticked, a toast
                // asks the user to accept and nothing else happens.
                if (loginCheckbox.isChecked()) {
                    if (!AndroidUtils.isNetworkConnected(LoginActivity.this)) {
                        ToastUtils.show("网络连接失败");
                        return;
                    }
                    showLoading();
                    // No callback is passed; the WeChat answer comes back later as a String event
                    // to onEventMainThread.
                    LoginUtils.weixinLogin(api);
                } else {
                    ToastUtils.show("请先阅读并同意协议与隐私政策");
                }

            }
        });


        View qqBtn = this.findViewById(R.id.qqBtn);
        qqBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCheckbox.isChecked()) {
                    if (!AndroidUtils.isNetworkConnected(LoginActivity.this)) {
                        ToastUtils.show("网络连接失败");
                        return;
                    }
                    // QQ login starts only when the QQ package is installed, so no loading dialog
                    // appears otherwise.
                    if (PackageUtil.isInstalled(LoginActivity.this, "com.tencent.mobileqq")) {
                        showLoading();
                        doQQSSOLogin();
                    } else {
                        ToastUtils.show("请安装qq再登陆");
                    }
                } else {
                    ToastUtils.show("请先阅读并同意协议与隐私政策");
                }

            }
        });

        this.findViewById(R.id.weiboBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCheckbox.isChecked()) {
                    showLoading();
                    // Goes to the SSO handler that initLoginInfo built during onCreate.
                    doWeiboSSOLogin();
                } else {
                    ToastUtils.show("请先阅读并同意协议与隐私政策");
                }
            }
        });

        TextView regBtn = (TextView) this.findViewById(R.id.regBtn);
        regBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForwardHelper.toRegisterActivity(LoginActivity.this, "注册");
            }
        });
        SpannableString regText = new SpannableString("注册");
        regBtn.setText(regText);

        TextView forgetBtn = (TextView) this.findViewById(R.id.forgetBtn);
        forgetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForwardHelper.toUpdatePwdActivity(LoginActivity.this, "找回密码");
            }
        });

        passwdText = (EditText) this.findViewById(R.id.passwdText);


        mobileText = (EditText) this.findViewById(R.id.mobileText);

        View sendBtn = this.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCheckbox.isChecked()) {
                    if (!AndroidUtils.isNetworkConnected(LoginActivity.this)) {
                        ToastUtils.show("网络连接失败");
                        return;
                    }
                    login();
                } else {
                    ToastUtils.show("请先阅读并同意协议与隐私政策");
                }

            }
        });
        // Caps the mobile field at 11 characters: if a paste makes it 15 characters long, it is
        // cut to the first 11 and the cursor is moved to the end.
        mobileText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 11) {
                    // The watcher is removed around setText so the change it makes does not call
                    // afterTextChanged again; it is added back right after.
                    mobileText.removeTextChangedListener(this);
                    mobileText.setText(s.toString().substring(0, 11));
                    mobileText.setSelection(mobileText.length());
                    mobileText.addTextChangedListener(this);
                }
                // Only the button background changes; clicks still reach login, which rejects
                // empty fields itself.
                if (mobileText.getText().toString().trim().equals("")) {
                    sendBtn.setBackgroundResource(R.drawable.ruser_btn_login_disabled);
                } else {
                    sendBtn.setBackgroundResource(R.drawable.ruser_btn_login);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        View tvAgreement =  findViewById(R.id.tvAgreement);
        View tvPrivacy =  findViewById(R.id.tvPrivacy);

        tvAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user agreement page and records the view as a behaviour log.
                ForwardHelper.toWebActivity(mInstance, getString(R.string.app_agreement_url),
                        getString(R.string.app_user_agreement_not_link));
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-about-user-agreement", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "登录-查看用户协议"));
            }
        });

        tvPrivacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy page and records the view as a behaviour log.
                ForwardHelper.toWebActivity(mInstance, getString(R.string.app_privacy_url),
                        getString(R.string.app_user_privacy_not_link));
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-about-user-privacy", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "登录-查看隐私政策"));
            }
        });



        // The listener for the QQ login. A completed login goes to initOpenidAndToken, while
        // cancel and error only hide the loading dialog. Null or empty responses never reach
        // doComplete.
        uiListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                initOpenidAndToken(values);
            }

            @Override
            public void onCancel() {
                hideLoading();
                Log.i(TAG, "#onCancel 取消");
            }

            @Override
            public void onError(UiError e) {
                Log.i(TAG, "#onError " + e.errorMessage);
                hideLoading();
            }
        };
        // Registration lets onEventMainThread receive the WeChat result; onDestroy undoes it.
        EventBus.getDefault().register(this);

        timer = new Timer();

        // Builds mSsoHandler, which both the Weibo button and onActivityResult rely on.
        initLoginInfo();



    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the request code that check passes to toBindPhoneActivity after a "501" status.
        // Result code 101 goes on to doLoginSuccess with the stored user; any other code shows a
        // toast, clears the login and hides the dialog.
        if (requestCode == 999) {
            if (resultCode == 101) {
                doLoginSuccess(UserDataMan.getUserDataMan().getUser());
            } else {
                ToastUtils.show("绑定失败");
                UserDataMan.getUserDataMan().unLogin();
                hideLoading();
            }
            return;
        }

        // All other results go to every SDK in turn: Tencent always gets them, and also gets
        // handleResultData when the request code is 10100. The Weibo SSO handler gets them last,
        // and any exception it throws is dropped.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        if (requestCode == 10100) {
            Tencent.handleResultData(data, uiListener);
        }
        try {
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Common end of every successful path. It marks success so onDestroy keeps the login, posts
     * "login_success", starts the VIP query that finishes the activity, and logs where the login
     * came from.
     */
    private void doLoginSuccess(User user) {
        isLoginSuccess = true;
        ToastUtils.show("登录成功!");
        EventBus.getDefault().post("login_success");
        queryVipUser(user);
        BehaviourLogUtils.sendBehaviourLog(mInstance, "-login-from-", BehaviourLogUtils.getValueMap()
                .putValue("originTag", originTag == null ? "default" : originTag));
        // 活跃天数
        int activeDay = ReadingStats.getActiveDay();
        //查询用户使用时间
        if (activeDay <= 1) {
            // Active days fall into one bucket. For example, 0 or 1 is a new user, 2 is range3, 3
            // to 6 is range7, 7 to 14 is range15 and 15 or more is other. So 5 active days logs
            // range7 with days "5".
            BehaviourLogUtils.sendBehaviourLog(mInstance, "-login-active-day-new-user", BehaviourLogUtils.getValueMap()
                    .putValue("keyName", " 登录-新用户"));
        } else if (activeDay < 3) {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-login-active-day-history-user-range3", BehaviourLogUtils.getValueMap()
                            .putValue("days", activeDay + "").putValue("keyName", "登录：3天内"));
        } else if (activeDay < 7) {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-login-active-day-history-user-range7", BehaviourLogUtils.getValueMap()
                            .putValue("days", activeDay + "").putValue("keyName", "登录：7天内"));
        } else if (activeDay < 15) {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-login-active-day-history-user-range15", BehaviourLogUtils.getValueMap()
                            .putValue("days", activeDay + "").putValue("keyName", " 登录：15天内"));
        }else {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-login-active-day-history-user-range-other", BehaviourLogUtils.getValueMap()
                            .putValue("days", activeDay + "").putValue("keyName", "登录：大于15天"));
        }
    }

    // 查询vip状态后关闭页面
    private void queryVipUser(User user) {
        // Both outcomes close the activity 200 ms later through a runnable posted on mobileText.
        // Only a completed query posts result (when it is non-empty) and "ad_free" under VIP_FLAG,
        // or otherwise opens payment when sourceTag is set.
        UserDataMan.getUserDataMan().queryVipUser(user.getOpenId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object who, Object statusCode) {
                if (UserConfig.VIP_FLAG) {
                    if (!TextUtils.isEmpty(result)) {
                        EventBus.getDefault().post(result);
                    }
                    EventBus.getDefault().post("ad_free");
                } else {
                    if ( !TextUtils.isEmpty(sourceTag) ) {
                        GlobalHelper.openPayment(mInstance, result);
                    }
                }
                mobileText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.finish();
                    }
                },200) ;

            }

            @Override
            public void onFail(Object who, String error) {
                mobileText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.finish();
                    }
                },200) ;
            }
        });
    }

    private void doQQSSOLogin() {
        // The answer returns through onActivityResult, which hands it to Tencent and then to
        // uiListener.
        mTencent.login(this, UserConfig.QQ_SCOPE, uiListener);
    }

    /**
     * 微信登录回调
     * @param event
     */
    public void onEventMainThread(String event) {
        // EventBus calls this for every String posted while the activity is registered, including
        // "login_success" and "ad_free" from this class. Those match neither branch and are
        // ignored. Any string containing "openid" is handed whole to weixinToUser before check
        // runs.
        if (event.equals("ERR_USER_CANCEL")||event.equals("ERR_AUTH_DENIED")){
            hideLoading();
        }else if(event.contains("openid")){
            // 微信登录回调，获取微信用户信息
            UserDataMan.getUserDataMan().weixinToUser(event, UserConfig.product);
            check();
        }
    }

    private void hideLoading() {
        if (mobileText == null && mInstance != null) return;

        // Dismissal is posted to the view's thread so network callbacks can call this. Clearing
        // mDialogLoading lets the next showLoading create a fresh dialog.
        mobileText.post(new Runnable() {

            @Override
            public void run() {
                if (mDialogLoading != null) {
                    mDialogLoading.dismiss();
                    mDialogLoading = null;
                }
            }
        });
        return;
    }

    /**
     * Used by login to hide the keyboard before the request starts.
     */
    private InputMethodManager imm;

    // 手机号密码登录
    private void login() {
        // Both fields are trimmed, so an entry of only spaces counts as empty and no request is
        // sent.
        String mobile = mobileText.getText().toString().trim();

        String passwd = passwdText.getText().toString().trim();

        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(passwd)) {
            ToastUtils.show("用户名和密码不能为空!");
            return;
        }
        imm.hideSoftInputFromWindow(passwdText.getWindowToken(), 0);
        showLoading();
        UserDataMan.getUserDataMan().loginToTata(mobile, passwd, new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object who, Object statusCode) {
                String state = (String) statusCode;
                // The status is compared without regard to case; any other status text is shown to
                // the user as the error.
                if ("ok".equalsIgnoreCase(state)) {// 成功
                    // Stops check from also starting a third-party login for this attempt.
                    isCheck = false;
                    User user = UserDataMan.getUserDataMan().getUser();
                    doLoginSuccess(user);

                } else {
                    // 失败
                    hideLoading();
                    ToastUtils.show(state);
                }
            }

            @Override
            public void onFail(Object who, String error) {
                // 失败
                hideLoading();
                ToastUtils.show("登录失败");
            }
        });

    }

    private void showLoading() {
        // Each attempt starts with isCheck reset and the stored user cleared, so check and
        // doLoginSuccess see only the user produced by this attempt.
        isCheck = true;
        UserDataMan.getUserDataMan().unLogin();
        // A dialog is created only when none is showing, so repeated taps do not stack dialogs.
        if (mDialogLoading == null && mInstance != null) {
            mDialogLoading = new DialogLoading(mInstance, mobileText, "正在登录");
            mDialogLoading.showShare(mobileText, 0, 0, 0);
        }
    }

    /**
     * 获取openid和token
     */

    private void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is missing; the exception is only printed, so
        // updateUserQQInfo is not reached. The token is set on Tencent only when all three values
        // are non-empty.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                updateUserQQInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 这里需要获取 用户信息 登录便获得他的一些基本信息传递给服务器
     */
    private void updateUserQQInfo() {
        // Fetches the QQ profile, then asks the server for a union id using the access token. The
        // profile JSON, with the union id added, is stored through qqToUser before check runs.
        if (mTencent != null && mTencent.isSessionValid()) {
            mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
            mInfo.getUserInfo(new BaseUiListener() {

                @Override
                protected void doComplete(final JSONObject values) {
                    super.doComplete(values);
                    UserDataMan.getUserDataMan().getQQUnionId(mTencent.getAccessToken(), new HttpModuleHandleListener() {
                        @Override
                        public void onComplete(Object who, Object statusCode) {
                            String unionId = (String) statusCode;
                            try {
                                // With an empty union id, the openid is stored as the unionid
                                // instead.
                                if (TextUtils.isEmpty(unionId)) {
                                    values.put("unionid", mTencent.getOpenId());
                                } else {
                                    values.put("unionid", unionId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            UserDataMan.getUserDataMan().qqToUser(mTencent.getOpenId(), values, UserConfig.product);
                            check();
                        }

                        @Override
                        public void onFail(Object who, String error) {
                            // A failed union id request ends the attempt with a toast.
                            hideLoading();
                            ToastUtils.show("登录失败");
                        }
                    });

                }

                // Left empty so nothing extra runs after the profile callback.
                @Override
                protected void finished() {
                }

            });
        }
    }

    /**
     * Base QQ listener. onComplete skips null or empty JSON responses, calling neither doComplete
     * nor finished; otherwise it calls doComplete and then finished. Error and cancel call only
     * finished, and subclasses override whichever hooks they need.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            // The cast assumes the SDK always delivers a JSONObject.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }

            doComplete((JSONObject) response);
            finished();
        }

        protected void doComplete(JSONObject values) {

        }

        protected void finished() {

        }

        @Override
        public void onError(UiError e) {
            finished();
        }

        @Override
        public void onCancel() {
            finished();
        }
    }

    private void initLoginInfo() {
        // Binds the Weibo app key, redirect URL and the listed permission scopes into AuthInfo,
        // and attaches the SSO handler to this activity.
        mAuthInfo = new AuthInfo(this, LoginConsts.WEIBO_APP_KEY, LoginConsts.WEIBO_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
    }


    private void doWeiboSSOLogin() {
        if (mSsoHandler != null) {
            // The answer comes back through onActivityResult, which calls authorizeCallBack and
            // then reaches AuthListener.
            mSsoHandler.authorize(new AuthListener());
        }
    }

    /**
     * 新浪登录的回调方法
     */
    class AuthListener implements WeiboAuthListener {

        public void onComplete(Bundle values) {

            // A valid token leads to a profile request for its uid. The raw profile string and the
            // uid are stored through weiboToUser before check runs; an invalid token ends with a
            // toast.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                UsersAPI usersAPI = new UsersAPI(LoginActivity.this, LoginConsts.WEIBO_APP_KEY, mAccessToken);
                // Long.parseLong throws NumberFormatException if the uid text is not a decimal
                // number.
                long uid = Long.parseLong(mAccessToken.getUid());
                usersAPI.show(uid,
                        new RequestListener() {
                            @Override
                            public void onComplete(String s) {
                                //userinfo
                                UserDataMan.getUserDataMan().weiboToUser(String.valueOf(uid), s, UserConfig.product);
                                check();

                            }

                            @Override
                            public void onWeiboException(WeiboException e) {
                                // A failed profile request only hides the dialog, with no toast.
                                hideLoading();

                            }
                        });
            } else {
                hideLoading();
                ToastUtils.show("登录失败");
            }

        }

        public void onCancel() {
            System.out.println(55555);
            // Cancelling Weibo authorization just closes the dialog.
            hideLoading();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            System.out.println(e);
            hideLoading();
        }

    }

    /**
     * Runs only while isCheck is true and a user is stored. isCheck is cleared before the request,
     * so a second call for the same attempt does nothing.
     */
    public void check() {
        if (!isCheck) return;
        User user = UserDataMan.getUserDataMan().getUser();

        if (user != null) {

            if (isCheck) {
                isCheck = false;
                UserDataMan.getUserDataMan().thirdPartyLogin(user.getOpenId(), user.getLoginType(), user.getUnionid(), new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object who, Object statusCode) {
                        String status = (String) statusCode;
                        final User user = UserDataMan.getUserDataMan().getUser();
                        hideLoading();
                        // "ok" finishes the login. "501" clears the user and opens the phone
                        // binding screen with request code 999, which onActivityResult handles.
                        // Any other status is shown, or a generic failure message when it is
                        // empty, and the login is cleared.
                        if ("ok".equals(status)) {
                            doLoginSuccess(user);
                        } else {
                            if ("501".equals(status)) {
                                UserDataMan.getUserDataMan().unLogin();
                                UserForwardHelper.toBindPhoneActivity(mInstance, 999, user, true);
                                return;
                            }
                            if (!TextUtils.isEmpty(status)) {
                                ToastUtils.show(status);
                            } else {
                                ToastUtils.show("登录失败");
                            }
                            UserDataMan.getUserDataMan().unLogin();
                        }
                    }

                    @Override
                    public void onFail(Object who, String error) {
                        // Returns early, with no toast or cleanup, once mInstance is null.
                        if (mInstance == null) return;
                        ToastUtils.show("登录失败");
                        UserDataMan.getUserDataMan().unLogin();
                        hideLoading();
                    }
                });
                // Called as soon as the request has started, not after the server answers.
                UserDataMan.getUserDataMan().fleshUserInfo();
            }

        }
    }

    /**
     * Set only by doLoginSuccess and read by onDestroy.
     */
    private boolean isLoginSuccess = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a successful login clears whatever user an unfinished attempt stored.
        // The timer is then stopped and EventBus registration removed.
        if (!isLoginSuccess) {
            UserDataMan.getUserDataMan().unLogin();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
