// Stand-in for com.youdao.sdk.nativeads.YoudaoSplashAdParameters (Youdao ad SDK): a splash
// request's parameters; the app's code names only the type.
package com.youdao.sdk.nativeads;

public class YoudaoSplashAdParameters {
}
