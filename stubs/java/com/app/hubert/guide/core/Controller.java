// Stand-in for com.app.hubert.guide.core.Controller (NewbieGuide library): lays a dimmed overlay
// with the highlighted views cut out and the page's layout over the activity, moves to the next
// page on each tap and removes itself after the last. Unless alwaysShow is set, a label is shown
// once: the count is kept in the "NewbieGuide" preferences under the label.
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

public class Controller {
    private final Builder builder;
    private Overlay overlay;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        SharedPreferences prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        int shown = prefs.getInt(builder.label, 0);
        // The show limit is fixed at one here; NewbieGuide's builder lets it be set through
        // setShowCounts.
        if ((!builder.alwaysShow && shown >= 1) || builder.pages.isEmpty()) {
            return;
        }
        prefs.edit().putInt(builder.label, shown + 1).apply();
        overlay = new Overlay(builder.activity);
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        content.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (builder.listener != null) builder.listener.onShowed(this);
        showPage(0);
    }

    private void showPage(int i) {
        index = i;
        overlay.removeAllViews();
        GuidePage page = builder.pages.get(i);
        if (page.getLayoutRes() != 0) {
            LayoutInflater.from(overlay.getContext()).inflate(page.getLayoutRes(), overlay, true);
        }
        overlay.invalidate();
    }

    public void remove() {
        if (overlay == null || overlay.getParent() == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (builder.listener != null) builder.listener.onRemoved(this);
    }

    private class Overlay extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index + 1 < builder.pages.size()) {
                        showPage(index + 1);
                    } else {
                        remove();
                    }
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            GuidePage page = builder.pages.get(index);
            canvas.drawColor(page.getBackgroundColor());
            for (HighLight highLight : page.getHighLights()) {
                RectF r = highLight.getRectF(this);
                switch (highLight.getShape()) {
                    case CIRCLE:
                        canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, clear);
                        break;
                    case OVAL:
                        canvas.drawOval(r, clear);
                        break;
                    default:
                        canvas.drawRoundRect(r, highLight.getRound(), highLight.getRound(), clear);
                }
                if (highLight.getOptions() != null && highLight.getOptions().onHighlightDrewListener != null) {
                    highLight.getOptions().onHighlightDrewListener.onHighlightDrew(canvas, r);
                }
            }
        }
    }
}
