/*
 * Hosts a FloatSearchFragment for a search opened from the notification bar. Each exit path first
 * calls the fragment's hide and calls finish only inside its OnHideEndListener. These paths are a
 * search bar tap, the back key, and onResume when pendingShow is set. On create, the dictionary
 * cache is loaded if it is not loaded yet and storage permission is already granted. A behaviour
 * log entry is sent on create and again on each new intent.
 */
package com.pelterio.radishdict.basefloat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelterio.radishdict.FloatSearchFragment;
import com.pelterio.radishdict.R;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.PermissionUtils;

/**
 * 通知栏查词打开的搜索Activity，关闭时先收起搜索，再关闭Activity
 */
public class FloatSearchActivity extends ETActivity {

    /**
     * Assigned in initView, which onCreate calls; onKeyDown and onResume dereference it without a
     * null check.
     */
    private FloatSearchFragment searchFragment;

    private void initView() {
        searchFragment = FloatSearchFragment.newInstance(true, true, new FloatSearchFragment.OnSearchBarClickListener() {
            @Override
            public void onClick() {
                //取消搜索框，然后finish
                searchFragment.hide(new FloatSearchFragment.OnHideEndListener() {
                    @Override
                    public void onHideEnd() {
                        finish();
                    }
                });

            }
        });
        // replace puts the fragment into R.id.root_view, replacing any fragment already in that
        // container rather than adding to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_view, searchFragment).commit();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for storage permission with a reason text and a null callback each time the window
        // is attached.
        PermissionUtils.checkStoragePermission("1.存储权限:悬浮按钮，截屏查词",null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_search);
        com.githang.statusbar.StatusBarCompat.setTranslucentForImageView(this, 0, null);
        // The dictionary is loaded here only while DictCache.loaded is false and storage
        // permission is already granted. Otherwise nothing is loaded at startup.
        if (!DictCache.loaded && PermissionUtils.isStoragePermissioned(this)) {
            DictCache.load();
        }
        initView();
        BehaviourLogUtils.sendBehaviourLog(this,"-notification-bar-click",
                BehaviourLogUtils.getValueMap().putValue("keyName","通知栏查词-通知栏查词被点击，打开查词界面"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When ClickUtils reports a repeat within 2000 ms, every key is swallowed by returning
        // false.
        if (!ClickUtils.isFastDoubleClick(2000)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                searchFragment.hide(new FloatSearchFragment.OnHideEndListener() {
                    @Override
                    public void onHideEnd() {
                        finish();
                    }
                });
                // finish is not called here; it runs only once the fragment reports that hiding
                // has ended.
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same event as in onCreate, so a click that reuses the running instance is still
        // recorded.
        BehaviourLogUtils.sendBehaviourLog(this,"-notification-bar-click",
                BehaviourLogUtils.getValueMap().putValue("keyName","通知栏查词-通知栏查词被点击，打开查词界面"));
    }

    /**
     * Read and cleared only in onResume, so its branch runs at most once per time it is set.
     */
    private boolean pendingShow;

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingShow) {
            pendingShow = false;
            // If the cache is still unloaded and permission is now granted, the fragment loads the
            // words; otherwise the search hides and the activity finishes.
            if (!DictCache.loaded && PermissionUtils.isStoragePermissioned(this)) {
                searchFragment.loadWordsIfPermitted();
            } else {
                searchFragment.hide(new FloatSearchFragment.OnHideEndListener() {
                    @Override
                    public void onHideEnd() {
                        finish();
                    }
                });

            }
        }
    }

}
