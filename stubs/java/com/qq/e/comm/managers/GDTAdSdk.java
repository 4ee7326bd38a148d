// Stand-in for com.qq.e.comm.managers.GDTAdSdk (Tencent GDT ad SDK): starts, but no ad is ever
// served.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
