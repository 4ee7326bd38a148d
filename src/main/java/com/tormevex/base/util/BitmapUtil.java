/*
 * Starts the gallery picker, camera and crop screens with startActivityForResult (request codes 1,
 * 2 and 3). Between calls it keeps the target file and its Uri in instance state. doTakePhoto and
 * startPhotoZoom each call getFileUri, which creates a new JPEG under /upload on external storage
 * and replaces picFile and tempUri. As a result, getPhotoUri, getPicFile, decodeUriAsString and
 * takePhotoExist always refer to the most recently created target.
 */
package com.tormevex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class BitmapUtil {
    public static final int activity_result_camara_with_data = 1006;
    public static final int activity_result_cropimage_with_data = 1007;
    public Uri photoUri;
    private Uri tempUri;
    private File picFile;
    /**
     * Aspect ratio defaults to 1:1 and crop output to 200x200 pixels; an aspect value of -1 leaves
     * that extra out of the crop intent.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int spectXWidth = 200;
    private int spectYWidth = 200;
    private Context context;

    public BitmapUtil(Context context) {
        this(context, 1, 1);
    }

    public BitmapUtil(Context context, int aspectX, int aspectY) {
        this.context = context;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * Returns the path of the latest target Uri, or null before any target has been created.
     */
    public String decodeUriAsString(Context tContext) {
        String url = null;
        try {
            if (tempUri != null)
                url = tempUri.getPath();
        } catch (Exception e) {
        }
        return url;
    }

    public void doCropPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 1);
    }

    public void doTakePhoto(Activity activity) {

        // Cleared first so that, if getFileUri throws, tempUri stays null and startPhotoZoom and
        // takePhotoExist do nothing.
        tempUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With EXTRA_OUTPUT set, the camera writes the full photo to this Uri instead of returning
        // data in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity));
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 调用系统照相机 拍完照片 后返回 Uri 来获取存到uri中的图片
     */
    public Uri getFileUri(Context context) {

        File path = new File(Environment.getExternalStorageDirectory(),
                "/upload");

        if (!path.exists()) {
            path.mkdirs();
        }

        // Names the file after the current time in milliseconds, so each call creates a new file
        // rather than reusing the previous one.
        picFile = new File(path, System.currentTimeMillis() + ".jpg");
        tempUri = FileUriUtils.getUriForFile(context, picFile);

        return tempUri;

    }


    public Uri getPhotoUri() {
        return tempUri;
    }

    public File getPicFile() {
        return picFile;
    }

    public void setSpectXWidth(int spectXWidth) {
        this.spectXWidth = spectXWidth;
    }

    public void setSpectYWidth(int spectYWidth) {
        this.spectYWidth = spectYWidth;
    }

    public void startPhotoZoom(Activity activity) {
        // Returns without starting a crop when no photo target has been created yet.
        if (tempUri == null)
            return;
        startPhotoZoom(getPhotoUri(), activity);
    }

    public void startPhotoZoom(Uri uri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        if (aspectX != -1) {
            intent.putExtra("aspectX", aspectX);
        }
        if (aspectY != -1) {
            intent.putExtra("aspectY", aspectY);
        }
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", spectXWidth);
        intent.putExtra("outputY", spectYWidth);
        intent.putExtra("scale", false);
        intent.putExtra("return-data", false);
        // getFileUri replaces tempUri here, after the source Uri was set on the intent, so the
        // crop writes to a new file and getPhotoUri then points at the cropped result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 3);
    }

    public boolean takePhotoExist() {
        if (tempUri == null)
            return false;
        // Uses the Uri's path as a file path and returns true only when a file exists there.
        File file = new File(tempUri.getPath());
        if (file.exists())
            return true;
        return false;
    }

}
