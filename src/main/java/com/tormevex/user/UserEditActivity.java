/*
 * Lets the signed-in user change their nickname and avatar, and bind or unbind a phone number,
 * WeChat and QQ on one screen. The avatar path runs checkPermissions, the image selector, the
 * camera or gallery, and a crop back into the image file. uploadImage then sends the file on a
 * worker thread, and its success posts submit, which sends the nickname and uploaded URL. The
 * WeChat and QQ rows start an SDK auth whose union id reaches startBingOrUnBind through the QQ
 * listener chain or an EventBus string, and AuthListener feeds Weibo ids the same way.
 * queryUserBindInfo fills userBindInfo and sets row visibility, and those rows decide which bind
 * actions are allowed.
 */
package com.tormevex.user;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sina.weibo.sdk.net.RequestListener;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUriUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.TipDialog;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.publish.view.PublishImageSelector;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.MarkerVisibilityListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.githang.statusbar.StatusBarCompat;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.UsersAPI;

import app.publish.PublishUtils;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the image-selector action listener and the marker listener for mImageSelector,
 * which onCreate wires to this activity.
 */
public class UserEditActivity extends ETActivity implements ImageSelectorActionListener, MarkerVisibilityListener {


    /**
     * Codes 1 to 3 chain the avatar flow: a camera or gallery result starts a crop with
     * REQUEST_CROP, and the crop result triggers the upload.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * Public so the nickname editor can be started with it; that editor's result carries the new
     * name in the "nickname" extra.
     */
    public static final int REQUEST_NICKNAME_CODE = 4;

    /**
     * Created once in onCreate and reused as camera output, crop input and crop output, so each
     * new photo overwrites the previous one.
     */
    protected File image;
    private View bgPanel;
    private ProgressDialog progressDialog = null;
    private Handler waitHandler = new Handler();
    private PublishImageSelector mImageSelector;
    private TextView tvNickName;
    private ImageView addBookImage;
    private TextView mTvQqBind;

    private LinearLayout mLlQqBind;
    private LinearLayout mLlWxBind;
    private Tencent mTencent;
    private UserInfo mInfo;
    private BaseUiListener uiListener;
    private TextView mTvWxBind;
    private IWXAPI api;
    private UserBindInfo userBindInfo;
    private RelativeLayout mRlQq;
    private RelativeLayout mRlWx;
    private TextView mTvPhoneBind;
    private RelativeLayout mRlPhone;
    private TextView mTvPhone;
    private LinearLayout mLlPhone;

    private int uploadCount = 0;


    /**
     * Local path of the last cropped image; uploadImage refuses to run while it is null.
     */
    private String imgPath = null;
    /**
     * Server URL of the last uploaded avatar. It stays null until an upload succeeds, and submit
     * sends it as is, so a change to the nickname alone sends null.
     */
    private String imgUrl = null;
    /**
     * True once a cropped image is shown but possibly not yet uploaded; submit combines it with a
     * null imgUrl to upload first, and showUploadFailed clears it.
     */
    private boolean isFilled = false;
    // Set while an auth only fetches the union id that an older login lacks.
    private boolean authForUnionId = false;

    /**
     * Created on the main thread, so Runnables posted from the upload thread do their UI work
     * there; waitHandler serves the progress dialog the same way.
     */
    private Handler handler = new Handler();
    private Context context = this;
    private RelativeLayout mRlPw;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 999 is the one passed to toBindPhoneActivity. It returns before the SDK callbacks
        // so that result reaches no other handler, and only result 102 refreshes the bind rows.
        if (requestCode == 999) {//绑定手机回调成功后刷新信息
            if (resultCode == 102) {
                User user = UserDataMan.getUserDataMan().getUser();
                queryUserBindInfo(user);
            }
            return;
        }
        // Every other result is offered to the QQ SDK with uiListener, so a QQ login started by
        // doQQSSOLogin completes through initOpenidAndToken.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        if (requestCode == 10100) {
            Tencent.handleResultData(data, uiListener);
        }
        try {
            // The Weibo handler gets the same result; any exception it throws is swallowed so the
            // image and nickname cases below still run.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {

        }


        // -1 is Activity.RESULT_OK; a cancelled camera, gallery, crop or nickname screen ends here
        // and leaves the selector as it was.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            // The camera wrote into image, so the crop reads from and writes back to the same
            // path.
            case REQUEST_CAMERA:
                //自拍

                PublishUtils.cropImageFromPath(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                break;
            case REQUEST_GALLERY:
                //图片库
                if (data.getData() != null) {
                    // The gallery returns a content URI that the crop copies into image; with no
                    // URI nothing is cropped.
                    PublishUtils.cropImageFromUri(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                }
                break;
            case REQUEST_CROP:
                if (image != null) {
                    // The crop output is decoded from image; a null bitmap leaves the avatar and
                    // imgPath unchanged and nothing is uploaded.
                    Bitmap bitmap = ImageUtils.readBitMapByFile(this, image.getAbsolutePath());
                    if (bitmap != null) {

                        // Rounded with a 25dp corner radius; dp2px turns that into pixels, for
                        // example 75 at density 3.0.
                        Bitmap roundBitmap = ImageUtils.createRoundCornerImage(bitmap, dp2px(UserEditActivity.this, 25f));

                        addBookImage.setImageBitmap(roundBitmap);
                        imgPath = image.getAbsolutePath();
                        isFilled = true;
                        // isFilled is set before uploading, so a submit that runs during the
                        // upload knows a picture is pending.
                        uploadImage();
                    }

                }
                break;
            case REQUEST_NICKNAME_CODE:
                // The new name is shown and saved right away, together with whatever imgUrl
                // currently holds.
                String nickName = data.getStringExtra("nickname");
                tvNickName.setText(nickName);
                submit();
                break;
        }

        // For any successful result the dim panel and the selector are closed and the status bar
        // colour is reset.
        bgPanel.setVisibility(View.GONE);
        mImageSelector.setVisibility(View.GONE);
        StatusBarCompat.setColor(this, 0x00ffffff, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_edit);

        // The QQ and WeChat SDK instances are created before any listener can start an auth.
        mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, this.getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
        api.registerApp(UserConfig.WX_APP_ID);

        // The name comes from createImageFileName inside the publish directory; only the camera or
        // the crop ever write to the file.
        image = new File(PublishUtils.getPublishDir(this), PublishUtils.createImageFileName());

        bgPanel = findViewById(R.id.bgPanel);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mImageSelector.setImageSelectorActionListener(this);
        mImageSelector.setImageMarkerListener(this);

        // The nickname editor returns through onActivityResult with REQUEST_NICKNAME_CODE.
        findViewById(R.id.edit_nickname_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(UserEditActivity.this, UserEditNicknameActivity.class);
                startActivityForResult(intent, REQUEST_NICKNAME_CODE);
            }
        });

        findViewById(R.id.rlLogout).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                GlobalHelper.toLogOutActivity(mInstance);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-edit-user-logout");
            }
        });

        tvNickName = (TextView) findViewById(R.id.content);
        addBookImage = (ImageView) findViewById(R.id.addBookImage);
        // Tapping the avatar goes through the camera permission check before the selector opens.
        addBookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkPermissions();
            }
        });

        progressDialog = new ProgressDialog(UserEditActivity.this);

        // Tapping the dim background closes the selector without choosing an image.
        bgPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageSelector.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                StatusBarCompat.setColor(UserEditActivity.this, -1, 0);
            }
        });

        mLlPhone = findViewById(R.id.ll_phone);
        mRlPhone = findViewById(R.id.rl_phone);
        mRlWx = findViewById(R.id.rl_wx);
        mTvWxBind = findViewById(R.id.tv_wx_bind);
        mLlWxBind = findViewById(R.id.ll_wx_bind);
        mRlQq = findViewById(R.id.rl_qq);
        mTvQqBind = findViewById(R.id.tv_qq_bind);
        mLlQqBind = findViewById(R.id.ll_qq_bind);
        mRlPw = findViewById(R.id.rl_pw);
        mTvPhoneBind = findViewById(R.id.tv_phone_bind);
        mTvPhone = findViewById(R.id.tv_phone);

        // Shared QQ login listener: a non-empty JSON response goes to initOpenidAndToken, while
        // cancel and errors are only logged.
        uiListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                initOpenidAndToken(values);
            }

            @Override
            public void onCancel() {
                Log.i("onCancel", "#onCancel 取消");
            }

            @Override
            public void onError(UiError e) {
                Log.i("onError", "#onError " + e.errorMessage);
            }
        };
        // Listeners are attached before initUserData starts the bind query, whose callback toggles
        // the visibility of the rows they sit on.
        initListener();
        //获取数据
        initUserData();
        // The Weibo handler must exist before onActivityResult forwards results to it.
        initLoginInfo();
        // Registration lets onEventMainThread receive the WeChat login result; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Converts dp to pixels, rounding half up: 25dp at density 2.0 gives 50.5, which truncates to
     * 50, and at density 2.75 gives 69.25, which becomes 69.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initListener() {

        mLlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full number stored in the tag by queryUserBindInfo, not the masked
                // text.
                UserForwardHelper.toChangeBindPhoneActivity(mInstance, (String) mTvPhone.getTag());

            }
        });
        mTvPhoneBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding a phone needs the user's union id. When it is empty the flag is set and
                // an auth starts for the login type; startBingOrUnBind then stores the returned
                // id, and the user taps again. For any other login type no auth starts, yet the
                // flag stays set for the next auth.
                User user = UserDataMan.getUserDataMan().getUser();
                //授权标识是否有标记
                if (TextUtils.isEmpty(user.getUnionid())) {
                    authForUnionId = true;
                    if ("weixin".equals(user.getLoginType())) {
                        weixinAuth();
                    } else if ("qq".equals(user.getLoginType())) {
                        qqAuth();
                    }
                    ToastUtils.show("老用户请再次授权获取凭证");
                    return;
                }

                // Request code 999 brings the result back to onActivityResult, which refreshes the
                // bind rows on result 102.
                UserForwardHelper.toBindPhoneActivity(mInstance, 999, user, false);
            }
        });

        mLlWxBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each third-party action requires a bound phone, judged by the phone row that
                // queryUserBindInfo shows only when a mobile number exists.
                if (mLlPhone.getVisibility() != View.VISIBLE) {
                    ToastUtils.show("请先绑定手机号");
                    return;
                }

                // Unbinding also runs a WeChat auth. startBingOrUnBind picks unbind because a
                // WeChat union id is stored, and proceeds only if the authorised account matches
                // it.
                SwDialog dialog = new SwDialog(mInstance, "解绑微信", "解绑后，您将不能使用微信登录此账号，是否确认解绑?");
                dialog.show();
                dialog.setOkText("确认解绑");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        weixinAuth();
                    }
                });
            }
        });
        mTvWxBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlPhone.getVisibility() != View.VISIBLE) {
                    ToastUtils.show("请先绑定手机号");
                    return;
                }
                // Same auth as for unbinding; with no stored WeChat union id, startBingOrUnBind
                // takes the bind path.
                weixinAuth();
            }
        });

        mLlQqBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlPhone.getVisibility() != View.VISIBLE) {
                    ToastUtils.show("请先绑定手机号");
                    return;
                }

                // Mirrors the WeChat unbind, using QQ auth and the stored QQ union id.
                SwDialog dialog = new SwDialog(mInstance, "解绑QQ", "解绑后，您将不能使用QQ登录此账号，是否确认解绑?");
                dialog.show();
                dialog.setOkText("确认解绑");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        qqAuth();
                    }
                });
            }
        });
        mTvQqBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlPhone.getVisibility() != View.VISIBLE) {
                    ToastUtils.show("请先绑定手机号");
                    return;
                }
                qqAuth();
            }
        });


        // Changing the password is also allowed only with a bound phone.
        mRlPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlPhone.getVisibility() != View.VISIBLE) {
                    ToastUtils.show("请先绑定手机号");
                    return;
                }
                UserForwardHelper.toUpdatePwdActivity(mInstance, "修改密码");
            }
        });
    }

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;


    /**
     * Builds the Weibo auth config from the app key, the redirect URL and a fixed scope list, plus
     * the SSO handler that doWeiboSSOLogin and onActivityResult use.
     */
    private void initLoginInfo() {
        mAuthInfo = new AuthInfo(UserEditActivity.this, LoginConsts.WEIBO_APP_KEY, LoginConsts.WEIBO_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(UserEditActivity.this, mAuthInfo);

    }

    /**
     * getString throws when a key is missing; the catch prints it, so an incomplete response never
     * reaches updateUserQQInfo. The session is set and the union id fetched only when token,
     * expiry and open id are all non-empty.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString(com.tencent.connect.common.Constants.PARAM_ACCESS_TOKEN);
            String expires = jsonObject.getString(com.tencent.connect.common.Constants.PARAM_EXPIRES_IN);
            String openId = jsonObject.getString(com.tencent.connect.common.Constants.PARAM_OPEN_ID);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                updateUserQQInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cached nickname and avatar at once, then asks the server for the bind state; with
     * no cached user nothing is shown or queried.
     */
    private void initUserData() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            return;
        }
        if (user.getNickname() != null) {
            tvNickName.setText(user.getNickname());
        }
        if (user.getHeadImgUrl() != null) {
            ImageManager.bindCircleImageCenterCrop(addBookImage, user.getHeadImgUrl());
        }
        queryUserBindInfo(user);

    }

    /**
     * Splits the installed Weibo app's version name on dots and checks the first part: "3.2.1"
     * gives 3 and returns true, and "2.9" returns false. A name with no dot, a non-numeric first
     * part or a null version name also returns false.
     */
    private Boolean isSinaSDKSupportSSO() {
        String versionName = PackageUtil.getPkgVersionName(this, "com.sina.weibo");
        if (versionName != null) {
            try {
                String[] array = versionName.split("\\.");
                if (array.length > 1) {
                    Integer firstSubVersionName = Integer.valueOf(array[0]);
                    if (firstSubVersionName >= 3) return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Starts QQ login only when the QQ app package is installed; otherwise it only shows a toast.
     */
    private void qqAuth() {
        if (PackageUtil.isInstalled(mInstance, "com.tencent.mobileqq")) {
            doQQSSOLogin();
        } else {
            ToastUtils.show("请安装qq再授权");
        }
    }

    /**
     * Fetches the bind state for the user's open id and login type; a failure is silent and leaves
     * the rows as they were.
     */
    private void queryUserBindInfo(User user) {
        UserDataMan.getUserDataMan().queryUserInfo(user.getOpenId(), user.getLoginType(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object request, Object result) {
                if (result != null) {
                    // The result is cast to UserBindInfo and kept, because startBingOrUnBind uses
                    // it to choose between bind and unbind.
                    userBindInfo = (UserBindInfo) result;
                    if (userBindInfo.getCode() == 200 && userBindInfo.getDatas() != null) {


                        tvNickName.setText(userBindInfo.getDatas().getName());
                        try {
                            tvNickName.setText(userBindInfo.getDatas().getName());
                            // A non-empty mobile shows the phone row and hides the bind button,
                            // and the full number is kept in the tag.
                            if (!TextUtils.isEmpty(userBindInfo.getDatas().getMobile())) {
                                mLlPhone.setVisibility(View.VISIBLE);
                                mTvPhoneBind.setVisibility(View.GONE);
                                String phone = userBindInfo.getDatas().getMobile();
                                mTvPhone.setTag(phone);
                                try {
                                    // Masks the middle digits, so "12345678901" becomes
                                    // "123****8901". A number shorter than seven characters throws
                                    // in substring, and the catch shows it unmasked.
                                    StringBuilder s2 = new StringBuilder(phone.substring(0, 3));
                                    StringBuilder s3 = s2.append("****");
                                    s3.append(phone.substring(7, phone.length()));
                                    mTvPhone.setText(s3.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mTvPhone.setText(phone);
                                }
                            } else {
                                mLlPhone.setVisibility(View.GONE);
                                mTvPhoneBind.setVisibility(View.VISIBLE);
                            }

                            // For WeChat and for QQ, a stored union id shows the unbind row;
                            // otherwise the bind text is shown.
                            if (!TextUtils.isEmpty(userBindInfo.getDatas().getWxUnionId())) {
                                mLlWxBind.setVisibility(View.VISIBLE);
                                mTvWxBind.setVisibility(View.GONE);
                            } else {
                                mLlWxBind.setVisibility(View.GONE);
                                mTvWxBind.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(userBindInfo.getDatas().getQqUnionId())) {
                                mLlQqBind.setVisibility(View.VISIBLE);
                                mTvQqBind.setVisibility(View.GONE);
                            } else {
                                mLlQqBind.setVisibility(View.GONE);
                                mTvQqBind.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // Any reply other than code 200 with data shows the server message.
                        ToastUtils.show(userBindInfo.getMsg());
                    }
                }
            }

            @Override
            public void onFail(Object request, String msg) {

            }
        });
    }


    /**
     * An auth started by the bind-phone button only stores the union id. Otherwise this does
     * nothing until queryUserBindInfo has filled userBindInfo. Whether it binds or
     * unbinds depends only on whether a union id is already stored for loginType. An unrecognised
     * loginType leaves localUnionId empty, so it goes to the bind path.
     */
    private void startBingOrUnBind(String unionId, String loginType) {
        User user = UserDataMan.getUserDataMan().getUser();
        if (authForUnionId) {
            // The union id is stored for binding the phone; nothing is bound or unbound.
            authForUnionId = false;
            user.setUnionid(unionId);
            UserDataMan.getUserDataMan().saveUser(user);
            return;
        }
        if (userBindInfo != null && userBindInfo.getDatas() != null) {
            String localUnionId = "";
            if ("weixin".equals(loginType)) {
                localUnionId = userBindInfo.getDatas().getWxUnionId();
            } else if ("weibo".equals(loginType)) {
                localUnionId = userBindInfo.getDatas().getWeiboUnionId();
            } else if ("qq".equals(loginType)) {
                localUnionId = userBindInfo.getDatas().getQqUnionId();
            } else if ("huawei".equals(loginType)) {
                localUnionId = userBindInfo.getDatas().getHuaweiUnionId();
            }
            if (!TextUtils.isEmpty(localUnionId)) {//解绑
                // Unbinding needs the freshly authorised id to equal the stored one, so a
                // different third-party account cannot remove the binding; a mismatch only shows a
                // toast.
                if (unionId.equals(localUnionId)) {
                    // Sends the current account's open id and login type together with the type to
                    // unbind; the reply "ok" means success, and the bind rows are then refreshed.
                    UserDataMan.getUserDataMan().thirdPartyUnbind(user.getOpenId(), user.getLoginType(), loginType, new HttpModuleHandleListener() {
                        @Override
                        public void onComplete(Object request, Object result) {
                            if (mInstance == null) return;
                            String result2 = (String) result;
                            if ("ok".equals(result2)) {
                                ToastUtils.showTip(mInstance, "解绑成功");

                                queryUserBindInfo(user);
                            } else {
                                ToastUtils.show(result2);
                            }
                        }

                        @Override
                        public void onFail(Object request, String msg) {
                            if (mInstance == null) return;
                            ToastUtils.show(msg);
                        }
                    });
                } else {
                    ToastUtils.show("登录账号与绑定账号不一致,不能解绑哦");
                }

            } else {//绑定
                // Binds the new union id under the given type to the current account, then
                // refreshes the rows the same way when the reply is "ok".
                UserDataMan.getUserDataMan().thirdPartyChangeBind(user.getOpenId(), user.getLoginType(), unionId, loginType, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object request, Object result) {
                        if (mInstance == null) return;
                        String result2 = (String) result;
                        if ("ok".equals(result2)) {
                            ToastUtils.showTip(mInstance, "绑定成功");
                            queryUserBindInfo(user);
                        } else {
                            ToastUtils.show(result2);
                        }
                    }

                    @Override
                    public void onFail(Object request, String msg) {
                        if (mInstance == null) return;
                        ToastUtils.show(msg);
                    }
                });
            }
        }
    }

    /**
     * 自己封装的腾讯回调类
     */
    private class BaseUiListener implements IUiListener {

        /**
         * A null or empty JSON response returns before finished, so doComplete only ever sees
         * data. The cast assumes the SDK delivers a JSONObject.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete(jsonResponse);
            finished();
        }


        /**
         * Hooks for subclasses: doComplete receives the response, and finished runs after it as
         * well as on error or cancel.
         */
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


    /**
     * Opens QQ login with the configured scope; the result returns through onActivityResult to
     * uiListener.
     */
    private void doQQSSOLogin() {
        mTencent.login(this, UserConfig.QQ_SCOPE, uiListener);
    }

    /**
     * Starts Weibo authorisation with a new AuthListener; the result arrives via authorizeCallBack
     * in onActivityResult.
     */
    private void doWeiboSSOLogin() {
        if (mSsoHandler != null) {

            mSsoHandler.authorize(new AuthListener());
        }
    }


    /**
     * Runtime permission checks apply from Android 6.0; below that the camera permission is
     * granted at install and the selector opens directly.
     */
    public void checkPermissions() {
        //判斷手機系統是否大於android 6.0
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            } else {
                showImageSelector();
            }
        } else {
            showImageSelector();
        }
    }

    /**
     * Explains why the camera is needed; confirm requests the permission and cancel closes the
     * whole screen.
     */
    private void showDialogTipUserRequestPermission() {
        TipDialog tipDialog = TipDialog.newInstance();
        tipDialog.setSwitch(true);
        tipDialog.setTitle("相机权限不可用");
        tipDialog.setContent("为了让您享受更好的体验，我们需获取以下权限：\n1、拍照权限：拍照选图更新头像。");
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                startRequestPermission();
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                UserEditActivity.this.finish();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "permission");
    }

    private void startRequestPermission() {
        // Request code 321 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 321);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 跳转到app的设置详情
    ///////////////////////////////////////////////////////////////////////////
    private void showDialogTipUserGoToAppSettting() {
        // Confirm opens this app's system settings page in a new task and finishes the screen;
        // cancel only finishes it.
        TipDialog tipDialog = TipDialog.newInstance();
        tipDialog.setSwitch(true);
        tipDialog.setTitle("相机权限不可用");
        tipDialog.setContent("为了让您享受更好的体验，请到设置界面开启权限");
        tipDialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                UserEditActivity.this.finish();
            }
        });
        tipDialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                UserEditActivity.this.finish();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "permission");
    }

    ///////////////////////////////////////////////////////////////////////////
    // 权限request 回调
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial, a false rationale means the user chose not to be asked again, so only
        // settings can grant the permission; a true rationale shows the explanation again. An
        // empty grantResults, as for a cancelled request, takes the else branch and opens the
        // selector.
        if (requestCode == 321) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            try {
                if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //判断是否勾选禁止后不再询问
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRequestPermission) {
                        showDialogTipUserGoToAppSettting();
                    } else {
                        showDialogTipUserRequestPermission();
                    }
                } else {
                    showImageSelector();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void show() {

    }

    @Override
    public void dismiss() {
        // Hides only the dim panel; mImageSelector keeps its visibility.
        bgPanel.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoTake() {
        // The camera writes into image through a content URI from FileUriUtils, and
        // onActivityResult then crops it under REQUEST_CAMERA.
        PublishUtils.captureImage(this, FileUriUtils.getUriForFile(this, image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        // The picked image's URI comes back under REQUEST_GALLERY.
        PublishUtils.pickImageFromGallery(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        // Hides the dim panel and restores the status bar; mImageSelector is not hidden here.
        bgPanel.setVisibility(View.GONE);
        StatusBarCompat.setColor(UserEditActivity.this, -1, 0);
    }

    /**
     * Shows the selector over the dim panel, tints the status bar and hides the soft keyboard.
     */
    public void showImageSelector() {
        mImageSelector.setVisibility(View.VISIBLE);
        bgPanel.setVisibility(View.VISIBLE);
        StatusBarCompat.setColor(this, Integer.MIN_VALUE, 0);
        PublishUtils.hideSoftInput(this, mImageSelector);
    }


    /**
     * Posts the file at imgPath to the upload endpoint on a new thread. A "200" code stores the
     * "file0" URL in imgUrl and posts the avatar update and submit to the main thread; a non-200
     * code or any exception goes to showUploadFailed. The loading view methods post their work, so
     * the worker thread can call them.
     */
    public void uploadImage() {

        try {

            if (imgPath == null) {
                ToastUtils.show("图片不能为空");
                return;
            }
            uploadCount = 0;
            final File imageFile = new File(imgPath);
            // The form map stays empty; only the file is sent.
            final Map<String, String> map = new HashMap<String, String>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showLoadingView("正在上传图片，请稍等");
                    try {
                        String result = FileUploadUtil.uploadSubmit("https://upload.example/filesystem/file.s", map, new File[]{imageFile});
                        JSONObject obj = new JSONObject(result);
                        if (!"200".equals(obj.optString("code"))) {
                            uploadCount = 0;
                            dismissLoadingView();
                            showUploadFailed();

                            return;
                        }

                        // optString returns an empty string when "file0" is missing, and that
                        // still counts as uploaded.
                        imgUrl = obj.optString("file0");
                        uploadCount = 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageManager.bindCircleImageCenterCrop(addBookImage, imgUrl);
                                submit();
                            }
                        });
                        dismissLoadingView();

                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadCount = 0;
                        dismissLoadingView();
                        showUploadFailed();
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingView();
        }


    }

    /**
     * Runs on the main thread. Clearing isFilled stops submit from retrying the upload, and the
     * avatar falls back to the last uploaded URL or the cached head image URL.
     */
    private void showUploadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("图片上传失败");
                isFilled = false;
                User user = UserDataMan.getUserDataMan().getUser();
                String url = imgUrl != null ? imgUrl : (user != null ? user.getHeadImgUrl() : null);
                if (url != null) {
                    ImageManager.bindCircleImageCenterCrop(addBookImage, url);
                }
            }
        });
    }

    /**
     * A blank nickname stops here. When an image was picked but imgUrl is still null, submit
     * starts an upload instead, and that upload's success calls submit again with the URL.
     */
    private void submit() {
        final String cText = tvNickName.getText().toString();
        if (cText == null || cText.trim().length() < 1) {
            ToastUtils.show("请填写昵称");
            return;
        }

        if (imgUrl == null && isFilled) {
            ToastUtils.show("正在上传图片，请稍等");
            uploadImage();
            return;
        }

        // Sends the trimmed nickname and imgUrl, which is null when no image was uploaded.
        UserDataMan.getUserDataMan().updateUser(cText.trim(), imgUrl, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object request, Object result) {
                String r = (String) result;
                // A null reply or "操作成功" counts as success and shows the pending-review toast; any
                // other text is shown as the error. Both outcomes log the nickname and URL.
                if (r == null || "操作成功".equalsIgnoreCase(r)) {
                    ToastUtils.showCustomizeToast("已完成修改\n待审核完成后即可使用");
                } else {
                    ToastUtils.show(r);
                }


                BehaviourLogUtils.sendBehaviourLog(UserEditActivity.this, "-user-edit-ok", BehaviourLogUtils.getValueMap().putValue("cText", cText)
                        .putValue("imgUrl", imgUrl));
            }

            @Override
            public void onFail(Object request, String msg) {
                ToastUtils.show("修改失败");
                BehaviourLogUtils.sendBehaviourLog(UserEditActivity.this, "-user-edit-bad", BehaviourLogUtils.getValueMap().putValue("cText", cText)
                        .putValue("imgUrl", imgUrl));
            }
        });
    }

    private void showLoadingView(final String text) {
        // Posted to the main thread and shown only when not already showing, so repeated calls
        // keep a single dialog.
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(text);
                    progressDialog.show();
                }
            }
        });
    }

    private void dismissLoadingView() {
        // Both loading methods post to the same waitHandler in call order, so a dismiss from the
        // worker thread runs after the show it follows.
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null || progressDialog == null) return;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * The uid from a valid token is parsed as a long and looked up with UsersAPI.show; when that
     * lookup completes, the uid string goes to startBingOrUnBind as the Weibo union id. Invalid
     * sessions, lookup errors and cancels change nothing.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {

                UsersAPI mUsersAPI = new UsersAPI(mInstance, LoginConsts.WEIBO_APP_KEY, accessToken);
                // Long.parseLong throws if the uid is not numeric.
                final long uid = Long.parseLong(accessToken.getUid());
                mUsersAPI.show(uid, new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                        startBingOrUnBind(String.valueOf(uid), "weibo");
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {

                    }
                });

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            System.out.println(e);
        }

        @Override
        public void onCancel() {
            System.out.println(55555);
        }
    }

    /**
     * Starts WeChat login through api only when the WeChat package is installed; the result comes
     * back as an EventBus string that onEventMainThread handles.
     */
    private void weixinAuth() {
        if (PackageUtil.isInstalled(mInstance, "com.tencent.mm")) {
            LoginUtils.weixinLogin(api);
        } else {
            ToastUtils.show("请安装微信再授权");
        }
    }


    /**
     * Only strings containing "openid" are parsed. getString throws when "unionid" is absent, and
     * the catch drops the event, so no bind or unbind runs.
     */
    public void onEventMainThread(String str) {
        if (str.contains("openid")) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                String openid = jsonObject.getString("openid");
                String unionid = jsonObject.getString("unionid");
                startBingOrUnBind(unionid, "weixin");
            } catch (JSONException e) {
            }
        }
    }

    /**
     * QQ
     */
    private void updateUserQQInfo() {
        // With a valid QQ session, loads the QQ user info, then asks the server for the union id
        // that belongs to the access token; an empty answer falls back to the open id before
        // startBingOrUnBind.
        if (mTencent != null && mTencent.isSessionValid()) {
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    UserDataMan.getUserDataMan().getQQUnionId(mTencent.getAccessToken(), new HttpModuleHandleListener() {
                        @Override
                        public void onComplete(Object request, Object result) {
                            String unionId = (String) result;
                            if (TextUtils.isEmpty(unionId)) {
                                unionId = mTencent.getOpenId();
                            }

                            startBingOrUnBind(unionId, "qq");
                        }

                        @Override
                        public void onFail(Object request, String msg) {

                        }
                    });

                }

                @Override
                protected void finished() {
                }
            });

        }
    }
}
