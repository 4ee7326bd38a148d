// Stand-in for com.youdao.sdk.other.SplashAdMode (Youdao ad SDK): a splash ad's display settings.
package com.youdao.sdk.other;

public class SplashAdMode {
    public int showInterval;
    public boolean fullScreen;
    public boolean fullScreenClick;
    public boolean firstShot;
    public String uiStyle;
    public String clickType;
    public int groupId;
}
