/*
 * Shares web pages and images from an activity to QQ and Qzone, Weibo, and WeChat chats and
 * timeline. Either constructor first registers all three SDK clients. The full constructor also
 * stores the page title, link and image, and starts loading a thumbnail in the background. Each
 * share method builds its request from those fields or from its arguments and sends it. It then
 * logs a behaviour event, usually with itemId and type attached. thumbBitmap is shared by the
 * WeChat and Weibo methods: it is filled by the background load or, on first use, by the launcher
 * icon.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.LoginConsts;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.share.BitmapUtils;
import app.share.utils.ShareUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ShareHelper {

    /**
     * Package-private so the ShareUiListener subclasses can show toasts on it.
     */
    Activity activity;
    private String targetUrl;
    private String imageUrl;
    private String title;
    private IWXAPI wxApi;
    /**
     * Set from the loadThumbnail callback on a later thread turn, or by the launcher-icon fallback
     * in the share methods. A load that finishes after a share can replace the fallback.
     */
    private Bitmap thumbBitmap;
    private com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboApi = null;
    private Tencent tencentApi = null;
    /**
     * Stays empty with the one-argument constructor; it is passed through only to the WeChat
     * web-page shares.
     */
    private String extra = "";
    private boolean loaded = false;
    private Handler mainHandler = new Handler();
    /**
     * Sent as the type value beside the id in the behaviour logs.
     */
    private String type;
    /**
     * A boxed Long, so with the one-argument constructor it stays null and itemId + "" logs the
     * text "null".
     */
    private Long itemId;
    View rootView;
    View contentView;

    /**
     * Only registers the SDK clients. title, targetUrl and imageUrl stay null, so this form fits
     * the methods that take their content as arguments.
     */
    public ShareHelper(Activity activity) {
        this.activity = activity;
        initApis();
    }

    /**
     * Encodes the bitmap as PNG bytes, where the quality value 100 has no effect because PNG is
     * lossless. The callers pass false because thumbBitmap is reused for later shares and must not
     * be recycled. Closing a ByteArrayOutputStream does nothing, so the catch only prints.
     */
    private static byte[] compressToPng(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) bitmap.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the QQ client, creates and registers the Weibo client under its app key, then
     * creates the WeChat client with signature checking off and registers it under the same app id
     * it was created with.
     */
    private void initApis() {
        //注册qq
        tencentApi = Tencent.createInstance(UserConfig.QQ_APP_ID, activity);

        //注册微博
        weiboApi = com.sina.weibo.sdk.api.share.WeiboShareSDK.createWeiboAPI(activity, LoginConsts.WEIBO_APP_KEY);
        weiboApi.registerApp();

        //注册微信
        wxApi = WXAPIFactory.createWXAPI(activity, UserConfig.WX_APP_ID, false);
        wxApi.registerApp(UserConfig.WX_APP_ID);
    }

    public ShareHelper(Activity activity, long itemId, String title, String extra, String imageUrl, String targetUrl) {
        this.activity = activity;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.extra = extra;
        this.itemId = itemId;

        // The SDK clients come first and the thumbnail load comes last, because loadThumbnail
        // reads imageUrl, which must already be set.
        initApis();
        loadThumbnail();
    }

    public void loadThumbnail() {
        // Only URLs whose lowercase form starts with "http" are fetched. A null URL or a local
        // path leaves thumbBitmap null until a share method falls back to the launcher icon.
        if (imageUrl == null || !imageUrl.toLowerCase().startsWith("http")) return;

        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    // The loaded image is scaled with 100 by 100 as the target size. A null result
                    // or any exception leaves thumbBitmap as it was.
                    Bitmap bm = BitmapUtils.decodeScaledBitmap(bitmap, 100.0F, 100.0F);
                    if (bm != null) {
                        thumbBitmap = bm;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void shareBitmapToWxTimeline(String title, Bitmap bitmap) {
        // If no thumbnail has loaded, the app's launcher icon serves as the WeChat preview image.
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }

        Bitmap bm = bitmap;
        try {
            // The full bitmap travels as the image object, while the thumbnail goes separately as
            // PNG bytes.
            WXImageObject imgObj = new WXImageObject(bm);
            WXMediaMessage msg = new WXMediaMessage();


            msg.mediaObject = imgObj;
            msg.title = title;
            msg.description = "description";
            msg.thumbData = compressToPng(thumbBitmap, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id joins the title and the current milliseconds, so a title "abc" at
            // 1234567 ms gives "abc1234567". Repeated shares of one title still get distinct ids.
            req.transaction = title + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other share methods, this one logs without the id and type values.
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx-timeline-bitmap");
    }


    /**
     * The third argument is a file path, decoded into a bitmap here, not a Bitmap object.
     */
    public void shareImageFileToWxTimeline(String title, String description, String bitmap) {
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }

        try {
            // A decode failure that throws skips the send, but the log at the end is still
            // written.
            Bitmap bm = BitmapUtils.decodeFile(activity, bitmap);
            WXImageObject imgObj = new WXImageObject(bm);
            WXMediaMessage msg = new WXMediaMessage();


            msg.mediaObject = imgObj;
            msg.title = title;
            msg.description = description;
            msg.thumbData = compressToPng(thumbBitmap, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = title + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx-timeline-bitmap", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    public void shareBitmapToQq(String title, String bitmap) {
        // A new QQ client bound to the application context replaces the one from initApis before
        // each QQ image share.
        tencentApi = Tencent.createInstance(UserConfig.QQ_APP_ID, activity.getApplicationContext());

        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putInt("req_type", 5);
        // The image goes to QQ as a local file path, not as bitmap data.
        params.putString("imageLocalUrl", bitmap);
        params.putString("appName", "LPS CRM");
        params.putInt("cflag", 2);

        // The result comes back through QqBitmapShareListener, which shows a success or failure
        // toast.
        tencentApi.shareToQQ(activity, params, new QqBitmapShareListener(this));
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-qq-bitmap", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    /**
     * Sends the title, targetUrl and imageUrl stored by the full constructor. With the
     * one-argument constructor all three are null.
     */
    public void shareWebToQq() {
        //分享到qq好友
        tencentApi = Tencent.createInstance(UserConfig.QQ_APP_ID, activity.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        tencentApi.shareToQQ(activity, params, new QqShareListener(this));
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-qq", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    public void shareWebToQzone() {
        //分享到qzone
        final Bundle params = new Bundle();
        params.putInt("cflag", 1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);

        // Unlike the QQ shares, this reuses the client created in initApis.
        tencentApi.shareToQQ(activity, params, new QzoneShareListener(this));
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-qq", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    /**
     * localBitmap is a file path on the device, sent as imageLocalUrl.
     */
    public void shareBitmapToQzone(String title, String localBitmap) {
        //分享到qzone
        final Bundle params = new Bundle();
        params.putInt("cflag", 1);
        params.putInt("req_type", 5);
        params.putString("title", title);
        params.putString("imageLocalUrl", localBitmap);

        tencentApi.shareToQQ(activity, params, new QzoneBitmapShareListener(this));
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-qzone-bitmap", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    public void shareToWeibo() {
        // thumbBitmap gets the same fallback as the WeChat methods, but this path does not pass it
        // on.
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }
        // Without the Weibo client installed, the user only gets a toast, yet the behaviour log
        // below is still sent.
        if (weiboApi.isWeiboAppInstalled()) {
            // Compared with shareBitmapToWeibo, the second flag is false and the path is empty, so
            // only the stored title is handed to ShareUtils.
            ShareUtils.shareToWeibo(
                    true, false, false,
                    false, false, false, "",  title,
                    weiboApi, activity);
        } else {
            ToastUtils.show(activity, "需要客户端的支持，请确保已安装微博客户端");
        }
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-weibo-bitmap", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    /**
     * Runs the same Weibo flow as shareToWeibo, passing title and the bitmap.
     */
    public void shareBitmapToWeibo(Bitmap bitmap) {
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }
        if (weiboApi.isWeiboAppInstalled()) {
            // ShareUtils shares a picture from a file, so the bitmap is written to one first.
            File imageFile = new File(activity.getCacheDir(), "weibo_share.png");
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                // A failed write is only printed, and the share below still runs with whatever the
                // file then holds.
                e.printStackTrace();
            }
            ShareUtils.shareToWeibo(
                    true, true, false,
                    false, false, false, imageFile.getPath(),  title,
                    weiboApi, activity);
        } else {
            ToastUtils.show(activity, "需要客户端的支持，请确保已安装微博客户端");
        }
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-weibo-bitmap", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    /**
     * Differs from shareToWxTimeline only in the false flag passed to ShareUtils and in the logged
     * event name.
     */
    public void shareToWxSession() {
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }
        ShareUtils.shareWebPageToWeixin(wxApi, thumbBitmap, false, title, targetUrl, extra);
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    /**
     * Despite its name, the second parameter is the Bitmap that is sent; the scene is the WeChat
     * chat, not the timeline.
     */
    public void shareBitmapToWxSession(String title, Bitmap url) {
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }

        Bitmap bm = url;
        try {
            WXImageObject imgObj = new WXImageObject(bm);
            WXMediaMessage msg = new WXMediaMessage();


            msg.mediaObject = imgObj;
            msg.title = title;
            msg.description = "description";
            msg.thumbData = compressToPng(thumbBitmap, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = title + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The log call is wrapped here so that a failure in it cannot escape this method.
        try {
            BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx-bitmap");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the image from the given file path and sends it to a WeChat chat with the caller's
     * title and description.
     */
    public void shareImageFileToWxSession(String title, String description, String bitmap) {
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }

        try {
            Bitmap bm = BitmapUtils.decodeFile(activity, bitmap);
            WXImageObject imgObj = new WXImageObject(bm);
            WXMediaMessage msg = new WXMediaMessage();


            msg.mediaObject = imgObj;
            msg.title = title;
            msg.description = description;
            msg.thumbData = compressToPng(thumbBitmap, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = title + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx-bitmap", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    /**
     * Shares the stored page to the WeChat timeline, using the thumbnail or the launcher-icon
     * fallback.
     */
    public void shareToWxTimeline() {
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }
        ShareUtils.shareWebPageToWeixin(wxApi, thumbBitmap, true, title, targetUrl, extra);
        BehaviourLogUtils.sendBehaviourLog(activity, "-share-wx-timeline", BehaviourLogUtils.getValueMap()
                .putValue("id", itemId + "")
                .putValue("type", type));
    }

    /**
     * Base for the QQ and Qzone result listeners. onResult runs only for a non-empty JSON reply,
     * and onFinish runs after it, on error and on cancel. Because it is an inner class, subclasses
     * must be created with an enclosing ShareHelper.
     */
    class ShareUiListener implements IUiListener {
        @Override
        public void onCancel() {
            this.onFinish();
        }

        @Override
        public void onComplete(Object response) {
            // A null reply shows a toast and returns without calling onResult or onFinish.
            if (null == response) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            // Any reply that is not a JSONObject makes this cast throw ClassCastException.
            JSONObject jsonResponse = (JSONObject) response;
            // A JSON object with no keys is treated like a null reply.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            onResult(jsonResponse);
            onFinish();
        }

        @Override
        public void onError(UiError e) {
            // Errors only reach onFinish here; subclasses add their failure toasts on top.
            this.onFinish();
        }

        /**
         * Empty hooks for subclasses to override.
         */
        protected void onResult(JSONObject jsonResponse){

        }
        protected void onFinish() {

        }
    }
}
