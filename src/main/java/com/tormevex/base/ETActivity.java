/*
 * Base activity with swipe-back. On creation it records itself in mInstance, starts a fresh shared
 * valueMap and paints the status bar white. Pause and resume are reported to MobclickAgent only
 * after the preference isShowAgreement has been set to false; until then, and whenever the call
 * throws, nothing is reported.
 */
package com.tormevex.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.tormevex.base.http.SuperDataMan;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** 一个基础的Activity */
public class ETActivity extends SwipeBackActivity {

    protected AppCompatActivity mInstance;

    @Override
    public void finish() {
        super.finish();
    }


    public String getStatType() {
        return "";
    }

    public String getStatValue() {
        return "";
    }

    //当前Activity所持有的一个Map对象，用于传递对象
    protected static MyHashMap<String, String> valueMap;

    /**
     * valueMap is static, so all ETActivity instances share one map. Each onCreate replaces it,
     * discarding entries put by an earlier activity.
     */
    public MyHashMap<String, String> getValueMap() {
        return valueMap;
    }

    public void loginBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared again in onDestroy.
        mInstance = this;
        valueMap = new MyHashMap<String, String>();
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preference defaults to true, so analytics stays off until it is stored as false.
        if(!SuperDataMan.getPref("isShowAgreement", true)) {
            try {
                MobclickAgent.onPause(this);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!SuperDataMan.getPref("isShowAgreement", true)) {
            try {
                MobclickAgent.onResume(this);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
