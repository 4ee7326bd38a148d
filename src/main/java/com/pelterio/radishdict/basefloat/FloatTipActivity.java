/*
 * Shows a confirmation dialog as soon as it is created, asking whether to turn off word taking.
 * Cancel dismisses the dialog and finishes. Confirm saves the disabled setting, stops
 * FloatWindowService, posts the string "closeTakeWord" on the EventBus for subscribers, finishes,
 * and sends a behaviour log entry.
 */
package com.pelterio.radishdict.basefloat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelterio.radishdict.R;
import com.pelterio.radishdict.data.TakeWordSetting;
import com.pelterio.radishdict.service.FloatWindowService;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.view.TipDialog3;

import de.greenrobot.event.EventBus;

/**
 * 弹出tipDialog是否关闭取词
 */

public class FloatTipActivity extends ETActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_tip_layout);
        com.githang.statusbar.StatusBarCompat.setTranslucentForImageView(this, 0, null);
        com.githang.statusbar.StatusBarCompat.setLightMode(this);
        showCloseDialog();
    }


    //关闭取词对话框
    private void showCloseDialog() {
        final TipDialog3 dialog = new TipDialog3();
        dialog.setTitle("确定要关闭吗");
        dialog.setContent("你可以在「我的-跨软件取词」中再次打开");
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The setting is saved before the service is stopped, so the disabled state is
                // persisted even if later steps fail.
                TakeWordSetting sett =TakeWordSetting.newInstance();
                sett.setOpenTakeWord(false);
                sett.save();

                Intent serviceIntent = new Intent(FloatTipActivity.this, FloatWindowService.class);
                stopService(serviceIntent);
                /**关闭悬浮窗*/
                EventBus.getDefault().post("closeTakeWord");
                finish();
                BehaviourLogUtils.sendBehaviourLog(mInstance,"-take-word-close",
                        BehaviourLogUtils.getValueMap().putValue("keyName","跨屏取词-点击取词图标显示菜单"));
            }
        });
        // The tag identifies this dialog in the support fragment manager.
        dialog.show(getSupportFragmentManager(), "tipCloseTakeWord");
    }

}
