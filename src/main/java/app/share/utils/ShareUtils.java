/*
 * Builds share requests and hands them to the WeChat or Weibo API object the caller passes in. The
 * WeChat path wraps a link in a web page message with a square PNG thumbnail and picks friend chat
 * or timeline. The Weibo path fills a multi-message with optional text and an image decoded from a
 * file.
 */
package app.share.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 把网页链接分享到微信（好友或朋友圈），把文字和图片分享到微博。
 */
public class ShareUtils {
    /**
     * Edge of the square thumbnail in pixels, used for both width and height whatever the source's
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * timeline 为 true 时发到朋友圈，否则发给好友。缩略图缩成 150x150 的 PNG。
     */
    public static void shareWebPageToWeixin(IWXAPI api, Bitmap thumb, boolean timeline, String title, String url,
                                            String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The thumbnail is stretched, not cropped: a 300x200 bitmap becomes 150x150. PNG is
        // lossless, so the quality value 100 has no effect.
        Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        msg.thumbData = out.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives the request a time-based transaction label.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享 hasText 的文字 text 和 hasImage 的图片文件 imagePath；网页、音乐、视频、语音没有调用方分享。
     */
    public static void shareToWeibo(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
                                    boolean hasVideo, boolean hasVoice, String imagePath, String text,
                                    IWeiboShareAPI api, Activity activity) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // Of the content flags, only hasText and hasImage are read here.
        if (hasText) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            message.textObject = textObject;
        }
        if (hasImage) {
            ImageObject imageObject = new ImageObject();
            // BitmapFactory.decodeFile decodes the file at full size and returns null when the
            // path can't be decoded.
            imageObject.setImageObject(BitmapFactory.decodeFile(imagePath));
            message.imageObject = imageObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        api.sendRequest(activity, request);
    }
}
