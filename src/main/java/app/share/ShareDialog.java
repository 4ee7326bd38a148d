/*
 * Shows a full-screen popup of share targets for one item, described by title, target URL, image
 * URL, type and id. The targets are two WeChat buttons, two QQ buttons, Weibo and an in-app topic
 * share. The constructors store these fields and call initShareViews, which creates the SDK
 * clients and the popup and wires every button; showPopup then displays it and starts loading a
 * thumbnail from imageUrl in the background. The thumbnail field is shared between that load and
 * the WeChat and Weibo buttons, which fall back to the launcher icon while it is null. Every
 * button dismisses the popup, and each share button except the topic one sends a behaviour log
 * with id and type.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.user.LoginConsts;
import com.tormevex.user.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.share.utils.ShareUtils;

import org.json.JSONObject;

public class ShareDialog {
    private Activity activity;
    private NewsPopupWindow popup;
    private IWeiboShareAPI weiboApi = null;
    private IWXAPI wxApi;
    private Tencent tencent = null;
    private String title;
    private String targetUrl;
    private String imageUrl;
    private String type;
    private Long id;

    /**
     * Stays empty when the six-argument constructor is used; it is passed as the last argument of
     * both WeChat shares.
     */
    private String extraText = "";

    /**
     * When true, the topic share also sets the article's big image URL to targetUrl.
     */
    private boolean bigImageEnabled = false;

    /**
     * Stays null until loadThumbnail finishes or a WeChat or Weibo button substitutes the launcher
     * icon; a load that completes later replaces the icon.
     */
    private Bitmap thumbnail;

    View tataView;
    View tataTextView;

    public ShareDialog(Activity activity, String title, String type, String targetUrl, String imageUrl,
                       Long id) {
        this.activity = activity;
        this.title = title;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.type = type;
        this.id = id;
        initShareViews();
    }

    public ShareDialog(Activity activity, String title, String type, String targetUrl, String imageUrl,
                       Long id, String extraText) {
        this.activity = activity;
        this.title = title;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.type = type;
        this.id = id;
        this.extraText = extraText;
        initShareViews();
    }

    public void setBigImageEnabled(boolean enabled) {
        bigImageEnabled = enabled;
    }

    private Handler handler = new Handler();

    /**
     * width and height are passed as the x and y offsets of showAtLocation. The popup must already
     * exist, which the constructors ensure through initShareViews.
     */
    public void showPopup(View parent, int width, int height, int splitHeight) {
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, width, height);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.update();
        loadThumbnail();
    }

    public void loadThumbnail() {
        // Only URLs starting with http, in any case, are loaded. Any other value leaves thumbnail
        // as it is, so the share buttons use the launcher icon.
        if (imageUrl != null && imageUrl.toLowerCase().startsWith("http")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().build();
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));

            ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // 缩小后作为分享的缩略图
                    try {
                        // Downsamples to fit a 100 by 100 box; a null result or any exception
                        // keeps the previous thumbnail.
                        Bitmap bitmapTemp = BitmapUtils.decodeScaledBitmap(bitmap, 100, 100);
                        if (bitmapTemp != null) {
                            thumbnail = bitmapTemp;
                        }
                    } catch (Exception ee) {
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    private void initShareViews() {
        // The QQ client built here is used by the first QQ button. The Weibo client is registered
        // once and reused by the Weibo button.
        tencent = Tencent.createInstance(UserConfig.QQ_APP_ID, activity);
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, LoginConsts.WEIBO_APP_KEY);
        weiboApi.registerApp();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.ruser_share_news_pop, null);

        // The popup covers the whole window with a transparent background, so the inflated root
        // acts as the backdrop: tapping it dismisses the popup, like the cancel button.
        popup = new NewsPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setAnimationStyle(R.style.default_dialog_show);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        wxApi = WXAPIFactory.createWXAPI(activity, UserConfig.WX_APP_ID, false);
        // Registered once here and reused by both WeChat buttons.
        wxApi.registerApp(UserConfig.WX_APP_ID);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        view.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Falls back to the launcher icon when no thumbnail has loaded yet, and stores it
                // so later clicks reuse it.
                if (thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                }

                // The third argument is false here and true for the button logged as
                // -share-wx-timeline; otherwise the two WeChat buttons behave the same.
                ShareUtils.shareWebPageToWeixin(wxApi, thumbnail, false, title, targetUrl,
                        extraText);
                popup.dismiss();

                // String.valueOf turns a null id into the text null in the log.
                BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx",
                        BehaviourLogUtils.getValueMap().putValue("id", "" + String.valueOf(id))
                                .putValue("type", type));
            }
        });

        view.findViewById(R.id.pengyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                }

                ShareUtils.shareWebPageToWeixin(wxApi, thumbnail, true, title, targetUrl,
                        extraText);
                popup.dismiss();

                BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx-timeline",
                        BehaviourLogUtils.getValueMap().putValue("id", "" + String.valueOf(id))
                                .putValue("type", type));
            }
        });

        view.findViewById(R.id.qqkongjian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // This button sets cflag to 1 and reports the outcome through toasts. Unlike the
                // other buttons, it dismisses the popup only after the share has started.
                params.putInt("cflag", 1);
                params.putString("title", title);
                params.putString("targetUrl", targetUrl);
                params.putString("imageUrl", imageUrl);
                tencent.shareToQQ(activity, params, new QQShareListener() {

                    @Override
                    protected void onJsonResult(JSONObject jsonResult) {
                        // Calling super first keeps the base listener's behaviour; onComplete
                        // calls onFinish itself after this returns.
                        super.onJsonResult(jsonResult);
                        ToastUtils.show("分享成功");

                    }

                    @Override
                    public void onError(UiError uiError) {
                        super.onError(uiError);
                        ToastUtils.show("分享失败");
                    }
                });
                popup.dismiss();

                BehaviourLogUtils.sendBehaviourLog(activity, "-share-qzone",
                        BehaviourLogUtils.getValueMap().putValue("id", "" + String.valueOf(id))
                                .putValue("type", type));
            }
        });

        view.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Recreates the Tencent client with the application context before sharing,
                // replacing the one built in initShareViews.
                tencent = Tencent.createInstance(UserConfig.QQ_APP_ID, activity.getApplicationContext());
                Bundle params = new Bundle();
                // This button sends req_type 1 where the other QQ button sends cflag 1; the title,
                // image URL and target URL are the same.
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("imageUrl", imageUrl);
                params.putString("targetUrl", targetUrl);
                tencent.shareToQQ(activity, params, new QQShareListener() {

                    @Override
                    protected void onJsonResult(JSONObject jsonResult) {
                        super.onJsonResult(jsonResult);
                        ToastUtils.show(activity, "分享成功");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        super.onError(uiError);
                        ToastUtils.show(activity, "分享失败");
                    }
                });

                BehaviourLogUtils.sendBehaviourLog(activity, "-share-qq",
                        BehaviourLogUtils.getValueMap().putValue("id", "" + String.valueOf(id))
                                .putValue("type", type));
            }
        });

        view.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                }
                // Shares only when the Weibo app is installed, otherwise shows a toast asking to
                // install it; the log is sent in both cases.
                if (weiboApi.isWeiboAppInstalled()) {
                    ShareUtils.shareToWeibo(true, false, false, false, false,
                            false, "", title, weiboApi, activity);
                } else {
                    ToastUtils.show(activity, "需要客户端的支持，请确保已安装微博客户端");
                }

                BehaviourLogUtils.sendBehaviourLog(activity, "-share-weibo",
                        BehaviourLogUtils.getValueMap().putValue("id", "" + String.valueOf(id))
                                .putValue("type", type));
            }
        });

        tataView = view.findViewById(R.id.tata);
        tataTextView = view.findViewById(R.id.tataText);

        tataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Builds an article from the dialog's fields and hands it to
                // GlobalHelper.shareToTopic; this button sends no behaviour log.
                TataActicle article = new TataActicle();
                article.setImgUrl(imageUrl);
                article.setTitle(title);
                if (bigImageEnabled) {
                    article.setBigImgUrl(targetUrl);
                }
                article.setId(id);
                article.setType(type);
                GlobalHelper.shareToTopic(article, activity);
            }
        });

        // When UserConfig does not support the topic share, its button and label are hidden at
        // construction; hideTataViews can also be called later.
        if (!UserConfig.TATA_SUPPORT_TATA_SHARE) {
            hideTataViews();
        }
    }

    public void hideTataViews() {
        // GONE, rather than INVISIBLE, makes the hidden items take no space in the layout.
        tataView.setVisibility(View.GONE);
        tataTextView.setVisibility(View.GONE);
    }

    /**
     * Base QQ share listener. onComplete checks the response and then calls onJsonResult and
     * onFinish, while onCancel and onError go straight to onFinish. The subclasses above override
     * onJsonResult and onError to show toasts.
     */
    private class QQShareListener implements IUiListener {
        @Override
        public void onCancel() {
            onFinish();
        }

        @Override
        public void onComplete(Object response) {
            // A null or empty response shows an empty-response toast and returns without calling
            // onJsonResult or onFinish.
            if (null == response) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            // Expects the SDK to return a JSONObject; any other type would make this cast throw
            // ClassCastException.
            JSONObject jsonResult = (JSONObject) response;
            if (jsonResult != null && jsonResult.length() == 0) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            onJsonResult(jsonResult);

            onFinish();
        }

        protected void onJsonResult(JSONObject jsonResult) {

        }

        @Override
        public void onError(UiError e) {

            onFinish();
        }

        protected void onFinish() {
        }
    }


}
