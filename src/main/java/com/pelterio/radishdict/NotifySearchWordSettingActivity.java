/*
 * Lets the user turn the notification-bar word lookup service on or off, and shows the state with
 * a switch image. The state is read in loadSwitchState on every resume and written by the click
 * listener. Both use the same preference key: a per-user key when someone is logged in, otherwise
 * a shared key. The switch can only be turned on while notifications are allowed. Otherwise the
 * user is sent to the system settings, and the next onResume re-reads the permission.
 */
package com.pelterio.radishdict;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;

import com.pelterio.radishdict.service.SearchWordService;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

public class NotifySearchWordSettingActivity extends ETActivity {
    private View toggleView;
    private ImageView switchImage;
    /**
     * Mirrors the saved preference and the switch image; set in loadSwitchState and flipped only
     * after the service has been started or stopped.
     */
    private boolean enabled;

    private void initListener(){
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NotifySearchWordSettingActivity.this, SearchWordService.class);
                // Turning the service off needs no permission, so stopping is unconditional; only
                // turning it on checks notification permission.
                if (enabled) {
                    stopService(intent);
                } else {
                    //有通知权限才可以重新打开
                    boolean enabled = NotificationManagerCompat.from(mInstance).areNotificationsEnabled();
                    if (!enabled) {
                        openNotificationSettings();
                        // Returns before flipping the state, so the switch and preference stay
                        // off; onResume re-reads everything when the user comes back from
                        // settings.
                        return;
                    }
                    startService(intent);
                }
                // This refers to the field again, because the permission local exists only inside
                // the else block.
                enabled = !enabled;
                if (enabled) {
                    switchImage.setImageResource(R.mipmap.ic_switch_on);
                } else {
                    switchImage.setImageResource(R.mipmap.ic_switch_off);
                }
                // Key choice must match loadSwitchState, otherwise a saved state would be read
                // back under a different key.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user != null) {
                    SuperDataMan.savePref("notify_search_word_open_" + user.getUserId(), enabled);
                }else {
                    SuperDataMan.savePref("notify_search_word_open", enabled);
                }
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-notify-search-word-setting-open-or-close", BehaviourLogUtils.getValueMap().putValue("keyName", "通知栏快速查词").putValue("isOpen", enabled ? "开启" : "关闭"));
            }
        });
    }

    private void initView(){
        toggleView=findViewById(R.id.openNotifySearchWord);
        switchImage=findViewById(R.id.openNotifySearchWordSwitch);
    }

    private void loadSwitchState(){
        User user = UserDataMan.getUserDataMan().getUser();
        if (user!=null) {
            // Defaults to true when nothing has been saved under this key yet.
            enabled = SuperDataMan.getPref("notify_search_word_open_" + user.getUserId(), true);
        }else {
            enabled = SuperDataMan.getPref("notify_search_word_open", true);
        }
        //通知权限关闭按钮状态强制更改为关闭
        boolean notify = NotificationManagerCompat.from(mInstance).areNotificationsEnabled();
        if (!notify) {
            if (user!=null) {
                SuperDataMan.savePref("notify_search_word_open_" + user.getUserId(), false);
            }else {
                SuperDataMan.savePref("notify_search_word_open", false);
            }
            enabled = false;
        }
        if (enabled) {
            switchImage.setImageResource(R.mipmap.ic_switch_on);
        } else {
            switchImage.setImageResource(R.mipmap.ic_switch_off);
        }
    }

    /**
     * Tries the app notification settings screen, passing package and uid under both the standard
     * and older extra names; if starting it throws, falls back to the app's details screen.
     */
    private void openNotificationSettings(){
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Intent i = new Intent();
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_search_word_setting);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume picks up permission changes the user made in system settings.
        loadSwitchState();
    }
}
