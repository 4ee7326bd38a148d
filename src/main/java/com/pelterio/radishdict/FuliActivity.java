/*
 * Shows a single promotional image, loaded from the "imgUrl" intent extra, and sends taps on
 * either the image or the join text to one shared handler. The "type" extra picks the behaviour:
 * for "bottom_right_fuli_vip", a logged-in user closes the screen and anyone else is sent to the
 * third-party login screen. Every tap is also logged with the type. The activity listens on the
 * default EventBus from creation to destruction and closes itself when that same type string is
 * posted, so a login flow elsewhere can dismiss it.
 */
package com.pelterio.radishdict;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import de.greenrobot.event.EventBus;

public class FuliActivity extends ETBackFragmentActivity {
    private String imageUrl = "";
    private String type = "";
    ImageView mainImage;
    TextView joinView;
    private String title = "";

    private void onImageClicked() {
        if ("bottom_right_fuli_vip".equals(type)) {
            if (UserDataMan.getUserDataMan().isLogin()) {
                finish();
            } else {
                UserForwardHelper.toThirdLoginActivity(mInstance, "bottom_right_fuli_vip", "FuliActivity", "bottom_right_fuli_vip");
            }
        }
        // Runs after either branch, so the tap is logged even when finish() or the login redirect
        // was triggered. A null type appears as "null" in the event name.
        BehaviourLogUtils.sendBehaviourLog(mInstance, "-fuli-center-detail-image-btn-" + type,
                BehaviourLogUtils.getValueMap().putValue("keyName", "福利中心详情页点击图片").putValue("type", type));
    }

    private void initView() {
        mainImage = findViewById(R.id.mainimage);
        joinView = findViewById(R.id.tv_join);
        ImageManager.bindImage(mainImage, imageUrl);
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuli);
        imageUrl = getIntent().getStringExtra("imgUrl");
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "活动中心";
        }
        initView();
        // Registered after the views are set up. onDestroy checks isRegistered first, so
        // destroying an instance that never registered causes no error.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every posted String. Any string other than the
     * VIP type is ignored.
     */
    public void onEventMainThread(String message) {
        if ("bottom_right_fuli_vip".equals(message)) finish();
    }
}
