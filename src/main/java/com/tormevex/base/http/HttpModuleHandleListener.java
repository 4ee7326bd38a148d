package com.tormevex.base.http;

/**
 * 请求结果的回调：input 是发请求时交给 handle 的数据，result 是 IHttpJsonConvert 转换后的结果。
 * handle 在主线程回调它。
 */
public interface HttpModuleHandleListener {
    void onComplete(Object input, Object result);

    void onFail(Object input, String msg);
}
