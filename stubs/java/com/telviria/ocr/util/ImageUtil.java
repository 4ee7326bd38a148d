// Stand-in for com.telviria.ocr.util.ImageUtil, the app's picture helpers around the Baidu OCR SDK:
// the save file and newest-photo lookup work as usual; the OCR call gives back the result a test
// handed to setOcrResult (the OCR's JSON text; none found when nothing was handed), with the
// picture's size, on the main thread.
package com.telviria.ocr.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final int MAX_SIDE = 1280;
    private static String ocrResult;

    public static void setOcrResult(String resultJson) {
        ocrResult = resultJson;
    }

    /** The newest photo in the gallery as (id, file path), or null when there is none. */
    public static Pair<Long, String> getLatestPhoto(Context context) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return new Pair<>(cursor.getLong(0), cursor.getString(1));
            }
        }
        return null;
    }

    /** Scales the picture at path down to at most MAX_SIDE pixels a side and hands back the JPEG. */
    public static void setCompressionBitmap(Context context, String path, CompressionCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File out = new File(context.getCacheDir(), "ocr_compressed.jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.onResult(out);
    }

    public static void callOCRRceGeneral(Context context, File image, final OcrCallback callback, String languageType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        final String result = ocrResult != null ? ocrResult : "{\"words_result_num\":0,\"words_result\":[]}";
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result, width, height));
    }

    public interface CompressionCallback {
        void onResult(File compressFile);
    }

    public interface OcrCallback {
        void onResult(String result, int width, int height);
    }

    public static class FileUtil {
        public static File getSaveFile(Context context) {
            return new File(context.getFilesDir(), "pic.jpg");
        }
    }
}
