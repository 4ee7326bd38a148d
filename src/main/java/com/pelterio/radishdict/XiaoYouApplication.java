package com.pelterio.radishdict;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tormevex.base.ETApplication;
import com.tormevex.user.UserDataMan;

import app.speech.AppContextHolder;

/**
 * The app's Application: hands itself to the holders that the rest of the code reads, restores the saved user,
 * keeps the current activity for the dialogs that are shown on it, and sets up the image loader.
 */
public class XiaoYouApplication extends Application {
    //悬浮窗相关的页面是否保留
    public static boolean keepFloatActivities;

    private static XiaoYouApplication instance;

    public static XiaoYouApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ETApplication.initConfig(this);
        AppContextHolder.setApplication(this);
        // the saved user is the current one again
        UserDataMan.getUserDataMan().fleshUserInfo();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ETApplication.setCurrentInstance(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ETApplication.setCurrentInstance(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (ETApplication.getCurrentInstance() == activity) {
                    ETApplication.setCurrentInstance(null);
                }
            }
        });
    }
}
