/*
 * Shows one image in a full-screen dialog with a black background. Tapping the image closes the
 * dialog. Glide loads the URL into the ImageView, which scales the picture to fit the screen and
 * keeps its proportions.
 */
package com.tormevex.tools.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏查看一张网络图片，点击关闭
 */
public class ImageViewerHelper {

    public static void showImage(Context context, String url) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        Glide.with(context).load(url).into(imageView);
        // The dialog opens at once; the picture appears when Glide finishes loading, and the view
        // stays black until then.
        dialog.show();
    }
}
