// Stand-in for com.qq.e.ads.nativ.NativeExpressADView (Tencent GDT ad SDK); the stand-in SDK never
// delivers one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}
