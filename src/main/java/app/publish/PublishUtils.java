/*
 * Helpers for the publish screen. They pick or capture an image and crop it to a 600 by 600 output
 * through TTCropperActivity, each started from the caller's Activity with a caller-chosen code.
 * They also choose a power-of-two sample size for decoding, name image files, locate the publish
 * directories, and show or hide the soft keyboard.
 */
package app.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormevex.etool.cropper.TTCropperActivity;

import java.io.File;
import java.util.UUID;

/**
 * 发布工具类
 */

public class PublishUtils {
    public static final String FILE_NAME_FORMAT = "publish_%s_%s.jpg";
    private static final String DIR_NAME = "publish";
    public static final int OUTPUT_SIZE = 600;


    /**
     * uri裁剪
     *
     * @param activity
     * @param uri
     * @param outputPath
     * @param resultCode
     */
    public static void cropImageFromUri(Activity activity, Uri uri, String outputPath, int resultCode) {
        // Both crop entry points share this builder setup and differ only in whether the source is
        // a Uri or a file path.
        TTCropperActivity.Builder builder = new TTCropperActivity.Builder(1, 1);
        builder.setOutputSize(OUTPUT_SIZE, OUTPUT_SIZE);
        builder.setSourceUri(uri);
        builder.setOutputPath(outputPath);
        builder.start(activity, resultCode);
    }

    /**
     * path裁剪
     *
     * @param activity
     * @param path
     * @param outputPath
     * @param resultCode
     */
    public static void cropImageFromPath(Activity activity, String path, String outputPath, int resultCode) {
        TTCropperActivity.Builder builder = new TTCropperActivity.Builder(1, 1);
        builder.setOutputSize(OUTPUT_SIZE, OUTPUT_SIZE);
        builder.setSourcePath(path);
        builder.setOutputPath(outputPath);
        builder.start(activity, resultCode);
    }

    /**
     * Returns the largest power of two not above the smaller of tw/targetW and th/targetH, and at
     * least 1. Example: sw=sh=300, tw=1200, th=800 fits to 300×200, giving ratios 4 and 4, so the result is 4.
     */
    public static int calculateSampleSize(int sw, int sh, int tw, int th) {
        //如果一边的目标为0，另一边不为0则按照非0的一边计算
        int targetW = computeTargetSize(sw, sh, tw, th);
        // The same helper computes the height by being passed both axes swapped.
        int targetH = computeTargetSize(sh, sw, th, tw);
        double ws = tw * 1.0 / targetW;
        double hs = th * 1.0 / targetH;
        double max = Math.min(ws, hs);
        float start = 1;
        // Doubling keeps the result a power of two. When the smaller ratio is below 2, for example
        // ratios 1.5 and 3, the loop never runs and 1 is returned.
        while (start * 2 <= max) {
            start *= 2;
        }
        return (int) start;
    }

    /**
     * Fits an image of size tw by th inside the bounds sw by sh, keeping its aspect ratio, and
     * returns the fitted width; a zero bound means only the other bound applies. Example: sw=0,
     * sh=400, tw=1200, th=800 gives 1200*(400/800)=600, and the swapped call returns 400.
     * calculateSampleSize then gets ratios 2 and 2 and returns 2.
     */
    private static int computeTargetSize(int sw, int sh, int tw, int th) {
        // With no bounds the image keeps its own size, so the sample size comes out as 1.
        if (sw == 0 && sh == 0) {
            return tw;
        } else if (sw == 0) {//w为0按照h计算
            tw = (int) (tw * (sh * 1.0 / th));
        } else if (sh == 0) {//sh为0则按照sw计算
            tw = sw;
        } else {
            double ratio = th * 1.0 / tw;
            // If scaling to the bound width would exceed the bound height, the height limits
            // instead and the width is derived from it.
            if (sw * ratio > sh) {
                tw = (int) (sh / ratio);
            } else {
                tw = sw;
            }
        }
        return tw;
    }

    /**
     * 获取发布目录
     *
     * @param context
     * @return
     */
    public static File getPublishDir(Context context) {
        // Lives under the app's external files directory and is created on first use.
        File dir = new File(context.getExternalFilesDir(null), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String createImageFileName() {
        // Gives names of the form publish_<random UUID>_<epoch millis>.jpg, so names from separate
        // calls do not collide in practice.
        return String.format(FILE_NAME_FORMAT, UUID.randomUUID(), System.currentTimeMillis());
    }

    public static File getPrivateDir(Context context) {
        // Unlike getPublishDir, this path in internal storage is not created here.
        return new File(context.getFilesDir(), DIR_NAME);
    }

    public static void hideSoftInput(Context context, View editView) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void pickImageFromGallery(Activity activity, int resultCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The pick result arrives in the activity's onActivityResult with resultCode as the
        // request code.
        activity.startActivityForResult(photoPickerIntent, resultCode);
    }

    public static void showSoftInput2(Context context, View editView) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void captureImage(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full-size photo to imageUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
