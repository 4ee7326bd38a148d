// Stand-in for com.app.hubert.guide.listener.OnHighlightDrewListener (NewbieGuide library): lets
// the app draw extra marks around a highlight.
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
