/*
 * Bitmap helpers for sharing and display. They clip images to rounded corners or a circle,
 * downsample an image so a thumbnail stays small, and decode bitmaps from raw resources or files
 * in RGB_565 to save memory. The clipping methods draw a mask and then the source with SRC_IN onto
 * a new ARGB_8888 bitmap, leaving the input unchanged.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static Bitmap roundCorners(Bitmap bitmap){
        // The default corner radius is 20 pixels.
        return roundCornersWithRadius(bitmap,20);
    }

    public static Bitmap roundCornersWithRadius(Bitmap bitmap,int round){
        int roundSize =round;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        Bitmap roundCornerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        // The rounded rectangle must be drawn before the bitmap. With SRC_IN, source pixels
        // survive only where the mask is already opaque, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundSize, roundSize, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, mPaint);

        return roundCornerBitmap;
    }

    public static boolean isHttpUrl(String url) {
        // The prefix test ignores case, so https URLs also match; null or empty gives false.
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http");
    }

    /**
     * Re-encodes the bitmap as JPEG and reads only its bounds. It then decodes it again with an
     * inSampleSize chosen against the ww by hh box, returning a new RGB_565 bitmap and leaving the
     * input as it is.
     */
    public static Bitmap decodeScaledBitmap(Bitmap bitmap, float ww, float hh) {
        // 压缩图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division turns bytes into whole kilobytes. For example, 1,100,000 bytes is 1074
        // KB, above 1024, so the image is re-encoded at quality 50 to shrink the buffer.
        if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,则降低质量重新压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 以50的质量压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight,
        // which the scale choice below needs.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh2 = hh;
        float ww2 = ww;
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Example: 1000×600 with ww=100 gives be=10, which the decoder rounds down to 8. Square
        // images are scaled by their height.
        if (w > h && w > ww2) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww2);
        } else if (w <= h && h > hh2) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh2);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // A fresh stream is needed because the bounds pass already read the first one.
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);

        return bitmap;

    }

    /**
     * 从指定的资源ID中解码出图片
     *
     * @param context
     *            Context
     * @param resId
     *            指定的res id
     * @return
     */
    public static Bitmap decodeRawResource(Context context, int resId) {
        // Returns null when the resource cannot be decoded. The stream is closed in every case,
        // and close errors are ignored.
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * 从指定的文件路径解码出图片
     *
     * @param context
     *            Context
     * @param filePath
     *            指定的文件路径
     * @return
     */
    public static Bitmap decodeFile(Context context, String filePath) {
        Log.w("filePath", filePath
                + "------------------");
        // Returns null when the path is null, the file does not exist, or decoding throws, since
        // exceptions are swallowed.
        Bitmap bitmap = null;
        if (filePath != null) {
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;

                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(imageFile);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    Log.w("filePath", filePath.toString()
                            + "------------------==" + bitmap);
                } catch (Exception e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    public static Bitmap toCircle(Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // r is the shorter side and becomes the circle's diameter.
        int r = w> h?h:w;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The whole bitmap is scaled into the r by r square at the top left. For example, a 200 by
        // 100 image is squeezed into a 100-pixel circle on the left of a 200 by 100 output whose
        // right half stays transparent.
        RectF rectF = new RectF(0, 0, r, r);
        canvas.drawRoundRect(rectF, r/2, r/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap,null,rectF,paint);
        return output;
    }
}
