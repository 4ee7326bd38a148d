// Stand-in for the Baidu OCR ocr_ui camera package's CameraView (kept in the app under
// com.telviria.ocr.camera): there is no camera, so the preview stays blank and a shot gives the
// picture a test handed to setPicture (a blank picture of the view's size when none), on the main
// thread. The control keeps the flash mode it is set to.
package com.telviria.ocr.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public class CameraView extends FrameLayout {
    private static Bitmap picture;
    private final CameraControl control = new CameraControl();
    private int orientation;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    public CameraControl getCameraControl() {
        return control;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void start() {
    }

    public void stop() {
    }

    public void takePicture(File file, final OnTakePictureCallback callback) {
        final Bitmap shot = picture != null ? picture
                : Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(() -> callback.onPictureTaken(shot, orientation));
    }

    public interface OnTakePictureCallback {
        void onPictureTaken(Bitmap bitmap, float orientation);
    }

    public static class CameraControl {
        private int flashMode;

        public int getFlashMode() {
            return flashMode;
        }

        public void setFlashMode(int flashMode) {
            this.flashMode = flashMode;
        }

        public void setFocus() {
        }

        public void resume() {
        }

        public void setPermissionCallback(PermissionCallback callback) {
        }

        public void refreshPermission() {
        }
    }
}
