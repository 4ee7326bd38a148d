// Stand-in for com.qq.e.ads.nativ.ADSize (Tencent GDT ad SDK).
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
