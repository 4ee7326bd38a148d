/*
 * Abstract swipe-back base activity with the same behavior as ETBackFragmentActivity. On creation
 * it stores itself in mInstance, replaces the static valueMap and whitens the status bar. Pause
 * and resume go to MobclickAgent with exceptions swallowed. check reads a response map's code, and
 * the back key finishes the activity.
 */
package com.tormevex.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/** 一个基础的Activity */
public abstract class ETFragmentActivity extends SwipeBackActivity {

    protected AppCompatActivity mInstance;

    /**
     * Uses getClass, so each subclass gets its own fully qualified name.
     */
    public String getIdentity() {
        return this.getClass().getName();
    }

    public void finish() {

        super.finish();

    }

    public boolean check(Map<String, Object> map) {


        // Returns false only when code is present and differs from 200; e.g. code 500 fails and a
        // map without code passes. A non-Integer code throws ClassCastException, and a null map
        // throws NullPointerException.
        Object _code = map.get("code");

        if (_code != null) {


            int code = (Integer) _code;
            final String msg = (String) map.get("msg");

            if (code != 200) {

                return false;
            }
        }
        return true;
    }

    //当前Activity所持有的一个Map对象，用于传递对象
    protected static MyHashMap<String, String> valueMap;

    public void loginBack(View v) {
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        mInstance = this;
        // valueMap is static for this class, so the newest activity's onCreate replaces the map
        // for all its instances.
        valueMap = new MyHashMap<String, String>();
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);


    }

    protected void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPause(this);
        }catch (Exception e){

        }

    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
        try {
            MobclickAgent.onResume(this);
        }catch (Exception e){

        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Back is consumed by finishing; other keys return false and skip super's handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }



}
