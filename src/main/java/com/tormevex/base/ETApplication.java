/*
 * Static holder for app-wide references: the Application passed to initConfig, the current and
 * tab-home activities, and four typefaces. The typefaces are loaded from assets on first request
 * and cached for the process. initConfig must run first, because getInstance returns null before
 * it, and every typeface getter and AudioMgr.getMediaPlayer use its result.
 */
package com.tormevex.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

public class ETApplication {
    public static Activity tabhome;


    static Typeface typeFace, robotFace, typeFaceRobotBold, athelasRegular;
    //当前的Activity
    public static Activity currentActivity;

    private static Application instance;

    public static Activity getCurrentInstance() {
        return currentActivity;
    }

    /**
     * Only stored; nothing in this class clears it, so it holds the last activity passed in.
     */
    public static void setCurrentInstance(Activity currentActivity) {
        ETApplication.currentActivity = currentActivity;
    }

    /**
     * 初始化环境配置
     */
    public static void initConfig(Application context) {
        instance = context;
    }

    /**
     * 获取全局的Application
     */
    public static Application getInstance() {
        // Returns null until initConfig has run.
        if (instance != null) {
            return instance;
        }
        return null;
    }




    public static Typeface getRobotTypeFace() {
        // Each font file is read once; later calls return the cached Typeface.
        if (robotFace == null) {
            robotFace = Typeface.createFromAsset(ETApplication.getInstance().getAssets(), "fonts/Roboto-Light.ttf");
        }
        return robotFace;
    }

    public static Typeface getTypeFace() {
        if (typeFace == null) {
            typeFace = Typeface.createFromAsset(ETApplication.getInstance().getAssets(), "fonts/segoeui.ttf");
        }
        return typeFace;
    }

    public static Typeface getTypeFaceRobotBold() {
        if (typeFaceRobotBold == null) {
            typeFaceRobotBold = Typeface.createFromAsset(ETApplication.getInstance().getAssets(), "fonts/Roboto-Bold.ttf");
        }
        return typeFaceRobotBold;
    }


    public static Typeface getAthelasRegular() {
        if (athelasRegular == null) {
            athelasRegular = Typeface.createFromAsset(ETApplication.getInstance().getAssets(), "fonts/Athelas_Regular.ttf");
        }
        return athelasRegular;
    }
}
