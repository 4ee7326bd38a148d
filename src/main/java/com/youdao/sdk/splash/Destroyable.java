/*
 * Declares a resource-release contract and a nested callback that fires when a shake is detected.
 */
package com.youdao.sdk.splash;

/**
 * 需要回收资源的对象
 */
public interface Destroyable {
    /**
     * 回收资源
     */
    void destroy();


    interface ShakeListener {
        void onShakeDetected();
    }
}
