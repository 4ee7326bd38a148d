/*
 * Static helpers that load images into an ImageView with Glide, from a URL string or a resource
 * id, with optional rounded corners, a circle crop, center crop, a placeholder or an error image.
 * Every loader builds its request on the application context from ETApplication, so requests are
 * not bound to an activity or fragment lifecycle. Most loaders return silently on a null view or
 * URL, or on resource id 0, and otherwise hand one RequestOptions chain to Glide. drawableToBitmap
 * is separate: it draws a Drawable onto a new Bitmap at the Drawable's intrinsic size.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tormevex.base.ETApplication;

public class ImageManager {

    /**
     * When either argument is null, nothing is loaded and the view keeps its current content.
     */
    public static void bindImage(ImageView imageView, final String url) {
        if (imageView == null || url == null) {
            return;
        }
        Glide.with(ETApplication.getInstance().getApplicationContext()).load(url).into(imageView);

    }

    /**
     * Only the view is checked here, so a resource id of 0 is still passed to Glide, unlike the
     * rounded-corner resource overloads below.
     */
    public static void bindImage(ImageView imageView, final int resId) {
        if (imageView == null) {
            return;
        }
        Glide.with(ETApplication.getInstance().getApplicationContext()).load(resId).into(imageView);
    }

    /**
     * The resource is applied with placeholder(), so it shows while the load is pending. No null
     * check is made on the view or the URL first.
     */
    public static void bindImageWithDefault(ImageView imageView, final String url, final int errorResId) {
        Glide.with(ETApplication.getInstance().getApplicationContext())
                .load(url)
                .apply(new RequestOptions().placeholder(errorResId))
                .into(imageView);
    }

    /**
     * 圆形图片加载
     */
    public static void bindCircleImage(ImageView imageView, final String url,final int borderDp) {
        if (imageView == null || url == null) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        // borderDp and 0 are passed straight to GlideRoundTransform as constructor arguments, so
        // the shape comes from that transform, not from Glide's circleCrop.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(borderDp,0));
        Glide.with(applicationContext).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * 按指定的角类型加载圆角图片
     */
    public static void bindSpecialCircleImage(ImageView imageView, final String url,final int borderDp,GlideRoundTransform.CornerType cornerType) {
        if (imageView == null || url == null) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        // Same as bindCircleImage, but cornerType is also passed on, so GlideRoundTransform
        // receives which corners to treat.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(borderDp,0,cornerType));
        Glide.with(applicationContext).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * 圆角边框图片
     */
    public static void bindRoundedCornersImage(ImageView imageView,String url,int radius){
        if (imageView == null || url == null) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        // radius is passed through DensityUtil.dip2px on the application context before it reaches
        // RoundedCorners.
        RequestOptions requestOptions = new RequestOptions().transforms(new RoundedCorners(DensityUtil.dip2px(applicationContext,radius)));
        Glide.with(applicationContext).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * 中心剪切的圆角边框图片
     */
    public static void bindRoundedCornersImageCenterCrop(ImageView imageView,String url,int radius){
        if (imageView == null || url == null) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        // The order matters here. CenterCrop first fills the view's bounds and trims the overflow,
        // then RoundedCorners rounds the cropped result, so the corners land on the visible edges.
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(DensityUtil.dip2px(applicationContext,radius)));
        Glide.with(applicationContext).load(url).apply(requestOptions).into(imageView);
    }

    public static void bindRoundedCornersImageCenterCrop(ImageView imageView,int salerResId,int radius) {
        // Resource id 0 is treated as no image and skipped.
        if (imageView == null || 0 == salerResId) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(DensityUtil.dip2px(applicationContext,radius)));
        Glide.with(applicationContext).load(salerResId).apply(requestOptions).into(imageView);
    }

    public static void bindRoundedCornersImage(ImageView imageView,int salerResId,int radius) {
        if (imageView == null || 0 == salerResId) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        // Without CenterCrop, the corners are rounded on the image as loaded.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new RoundedCorners(DensityUtil.dip2px(applicationContext,radius)));
        Glide.with(applicationContext).load(salerResId).apply(requestOptions).into(imageView);
    }

    /**
     * 按指定的角类型加载圆角资源图片
     */
    public static void bindSpecialCircleImage(ImageView imageView,int salerResId,final int borderDp,GlideRoundTransform.CornerType cornerType) {
        if (imageView == null || 0 == salerResId) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(borderDp,0,cornerType));
        Glide.with(applicationContext).load(salerResId).apply(requestOptions).into(imageView);
    }

    /**
     * 圆角加载图片，ratio 未被使用
     */
    public static void bindCircleImageCenterCrop(ImageView imageView, final String url, final int borderDp, float ratio) {
        if (imageView == null || url == null) {
            return;
        }
        Context applicationContext = ETApplication.getInstance().getApplicationContext();
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(borderDp,0));
        Glide.with(applicationContext).load(url).apply(requestOptions).into(imageView);
    }

    public static void bindCircleCenterCropImage(ImageView imageView, String url, int radius) {
        if (imageView == null || url == null) {
            return;
        }
        Glide.with(ETApplication.getInstance().getApplicationContext()).load(url).apply(new RequestOptions().circleCrop()).into(imageView);
    }

    public static void bindCircleImageCenterCrop(ImageView imageView, String url) {
        if (imageView == null || url == null) {
            return;
        }
        Glide.with(ETApplication.getInstance().getApplicationContext()).load(url).apply(new RequestOptions().circleCrop()).into(imageView);
    }

    /**
     * errorResId is set with error(), so it shows only when the load fails, not while it is
     * pending.
     */
    public static void bindCircleImageCenterCrop(ImageView imageView, String url, int errorResId) {
        if (imageView == null || url == null) {
            return;
        }
        Glide.with(ETApplication.getInstance().getApplicationContext()).load(url).apply(new RequestOptions().circleCrop().error(errorResId)).into(imageView);
    }


    /**
     * Delegates to bindImage(ImageView, String) and inherits its null checks.
     */
    public static void bindAnchorImage(ImageView imageView, final String url) {
        bindImage(imageView, url);
    }


    /**
     * drawable转化bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Intrinsic sizes are -1 for drawables that have none, such as a plain color. createBitmap
        // then throws IllegalArgumentException, because width and height must be positive.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Only a drawable that reports OPAQUE gets RGB_565, which uses 2 bytes per pixel and has
        // no alpha. Anything translucent or transparent keeps alpha with ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw(), otherwise the drawable paints into its current
        // bounds, which may be empty.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

}
