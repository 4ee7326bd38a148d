/*
 * Launches the system screen capture consent screen as soon as it is created and finishes after
 * any result. Only an approved result is passed on, and its Intent is handed to
 * FloatWindowController. Below API 21 it finishes at once.
 */
package com.pelterio.radishdict.basefloat;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelterio.radishdict.R;
import com.tormevex.base.ETActivity;

/**
 * Requests the screen capture permission
 */
public class RequestPermissionActivity extends ETActivity {

    /**
     * Lets onActivityResult tell the consent result apart from other results.
     */
    private static final int REQUEST_CODE = 1421;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        com.githang.statusbar.StatusBarCompat.setTranslucentForImageView(this, 0, null);
        com.githang.statusbar.StatusBarCompat.setLightMode(this);
        // MediaProjectionManager exists only from Lollipop (API 21) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            finish();
        }
    }

    /**
     * 处理结果
     * 申请截屏服务成功
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denied or cancelled request, or a missing Intent, stores nothing.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            FloatWindowController.setProjectionData(data);
        }
        // Finishes in every case, so the activity never stays on screen.
        finish();
    }
}
