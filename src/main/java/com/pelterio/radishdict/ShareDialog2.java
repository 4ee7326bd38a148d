/*
 * Offers a bottom sheet that shares one link, with its title and image, to WeChat chat, WeChat
 * Moments, QQ, QQ Zone or Weibo. Construction registers the three SDK clients and wires every
 * button; show opens the sheet and starts fetching the image, whose scaled copy replaces
 * shareBitmap when it arrives. The WeChat and Weibo handlers fall back to the launcher icon while
 * no image has loaded. Each share button closes the sheet and logs a behaviour event tagged
 * "shareId-shareSource".
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.LoginConsts;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.share.BitmapUtils;
import app.share.utils.ShareUtils;

import org.json.JSONObject;

public class ShareDialog2 {
    private final Activity activity;
    private BottomSheetDialog dialog;
    private IWXAPI api;
    private com.sina.weibo.sdk.api.share.IWeiboShareAPI mWeiboShareAPI = null;
    private String title;
    private String targetUrl;
    /**
     * Thumbnail for WeChat shares; null until loadShareImage succeeds or a handler substitutes the
     * launcher icon, and once set it is reused by later taps.
     */
    private Bitmap shareBitmap;
    private String imageUrl;
    private Long shareId;
    private String shareSource;
    View rootView;
    View listView;

    private Tencent mTencent = null;

    /**
     * Stays "" when the six-argument constructor is used; passed unchanged to both WeChat shares.
     */
    private String extraInfo = "";

    /**
     * Same as the seven-argument form with extraInfo left as "".
     */
    public ShareDialog2 (Activity activity,
                         String title, String shareSource, String targetUrl, String imageUrl, Long shareId) {
        this.activity = activity;
        this.title = title;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.shareSource = shareSource;
        this.shareId = shareId;

        initShareView();
    }

    public ShareDialog2 (Activity activity,
                         String title, String shareSource, String targetUrl, String imageUrl, Long shareId, String extraInfo) {
        this.activity = activity;
        this.title = title;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.shareSource = shareSource;
        this.shareId = shareId;
        this.extraInfo = extraInfo;

        initShareView();
    }

    private void initShareView() {
        // The QQ client is created with the activity here; the QQ friend button replaces it with
        // one built on the application context before sharing.
        mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, this.activity);
        mWeiboShareAPI = com.sina.weibo.sdk.api.share.WeiboShareSDK.createWeiboAPI(activity, LoginConsts.WEIBO_APP_KEY);
        mWeiboShareAPI.registerApp();

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_it, null);
        dialog = new BottomSheetDialog(activity);

        dialog.setContentView(view);

        // The false argument turns off the WeChat SDK's signature check.
        api = WXAPIFactory.createWXAPI(activity, UserConfig.WX_APP_ID, false);
        api.registerApp(UserConfig.WX_APP_ID);


        view.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (shareBitmap == null) {
                    shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                }
                // The two WeChat buttons differ only in this flag: false for the weixin button,
                // true for circle_of_friends.
                ShareUtils.shareWebPageToWeixin(api, shareBitmap, false,title, targetUrl, extraInfo);
                BehaviourLogUtils.sendBehaviourLog(activity,"-share_wx", "" + shareId + "-" + shareSource);
            }
        });

        view.findViewById(R.id.circle_of_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (shareBitmap == null) {
                    shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                }
                ShareUtils.shareWebPageToWeixin(api, shareBitmap,true,title, targetUrl, extraInfo);
                BehaviourLogUtils.sendBehaviourLog(activity,"-share_wx_timeline", "" + shareId + "-" + shareSource);

            }
        });

        view.findViewById(R.id.qq_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ Zone sends title, link and image URL; the outcome is reported by toasts from
                // the ShareListener overrides, and here the sheet closes after the share call
                // rather than before it.
                Bundle params = new Bundle();
                params.putInt("cflag", 1);
                params.putString("title", title);
                params.putString("targetUrl", targetUrl);
                params.putString("imageUrl", imageUrl);
                IUiListener listener = new ShareListener() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        ToastUtils.show("分享成功");
                    }
                    @Override
                    public void onError(UiError e) {
                        super.onError(e);
                        ToastUtils.show("分享失败");
                    }
                };
                mTencent.shareToQQ(activity, params, listener);
                dialog.dismiss();
                BehaviourLogUtils.sendBehaviourLog(activity,"-share_qzone", "" + shareId + "-" + shareSource);

            }
        });

        view.findViewById(R.id.qq_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, activity.getApplicationContext());
                // QQ friend sharing sends only the title and link, with no image.
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("targetUrl", targetUrl);
                mTencent.shareToQQ(activity, params, new ShareListener(){
                    @Override
                    protected void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        ToastUtils.show(activity, "分享成功");
                    }
                    @Override
                    public void onError(UiError e) {
                        super.onError(e);
                        ToastUtils.show(activity, "分享失败");
                    }
                });
                BehaviourLogUtils.sendBehaviourLog(activity,"-share_qq", "" + shareId + "-" + shareSource);
            }
        });

        view.findViewById(R.id.weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (shareBitmap == null) {
                    shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                }

                // Weibo sharing runs only when the Weibo app is installed; otherwise a toast asks
                // the user to install it, and the event is logged in both cases.
                if (mWeiboShareAPI.isWeiboAppInstalled()) {
                    ShareUtils.shareToWeibo(true, false, false, false,
                            false, false, "", title, mWeiboShareAPI, activity);
                } else {
                    ToastUtils.show(activity, "需要客户端的支持，请确保已安装微博客户端");
                }
                BehaviourLogUtils.sendBehaviourLog(activity,"-share_weibo", "" + shareId + "-" + shareSource);

            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Clears the background of the sheet's container so only the inflated layout's own
        // background shows; a missing or non-ViewGroup parent throws here and is caught and
        // printed.
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadShareImage() {
        // Only URLs starting with "http", compared case-insensitively, are fetched, so https ones
        // qualify too; a null or other URL leaves shareBitmap as it is.
        if (imageUrl != null && imageUrl.toLowerCase().startsWith("http")) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is initialised with a default configuration before every load.
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
            DisplayImageOptions options = new DisplayImageOptions.Builder().build();
            imageLoader.loadImage(imageUrl, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // The image is scaled through BitmapUtils with 100 by 100 arguments; a
                        // null result or any exception keeps the previous bitmap. A share tapped
                        // before this callback arrives uses the fallback icon.
                        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(loadedImage, 100.0F, 100.0F);
                        if (bitmap != null) {
                            shareBitmap = bitmap;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private boolean flag = false;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Adapts the QQ SDK callback: a null response or an empty JSON object shows a toast and stops;
     * otherwise onSuccess then onFinish run. Errors and cancels only call onFinish, which does
     * nothing unless overridden; the share handlers override onSuccess and onError to show their
     * toasts.
     */
    private class ShareListener implements IUiListener {

        protected void onSuccess(JSONObject response) {

        }

        protected void onFinish() {

        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            onSuccess(jsonResponse);
            onFinish();
        }

        @Override
        public void onError(UiError e) {
            onFinish();
        }

        @Override
        public void onCancel() {
            onFinish();
        }
    }

    private Handler handler = new Handler();
    /**
     * The sheet opens first and the image fetch starts after, so the sheet appears without waiting
     * for the network.
     */
    public void show() {
        dialog.show();
        loadShareImage();
    }
}
