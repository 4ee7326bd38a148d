// Stand-in for com.app.hubert.guide.NewbieGuide (NewbieGuide library): entry point of the guide
// overlay.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
