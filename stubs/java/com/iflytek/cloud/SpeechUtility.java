// Stand-in for com.iflytek.cloud.SpeechUtility (iFlytek speech SDK): the SDK's set-up call.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
