/*
 * Builds and shows a multi-page newbie guide through the NewbieGuide library, adding one page for
 * each non-null visible view. Each page dims the screen with translucent black and shows a layout
 * resource, and it may also highlight its view. The highlight shape decides which draw callback is
 * attached: a round rectangle gets a dashed white outline, and a circle or oval gets a line bitmap
 * above or below the view. The caller learns through OnRemoveListener when the guide is removed.
 */
package com.tormevex.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.tormevex.base.R;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;

public class GuidePageUtil {
    /**
     * Radius is already in pixels. The outline sits 10 px outside the highlight on every side, so
     * a highlight spanning 100..200 horizontally is outlined from 90 to 210.
     */
    private static HighlightOptions getHighlightRoundOptions(final Activity activity, final int radius) {
        return new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF highlightRectF) {
                        // Drawing is skipped once the activity is finishing, so nothing is drawn
                        // while the activity is being torn down.
                        if (activity.isFinishing()) {
                            return;
                        }
                        Paint paint = new Paint();
                        paint.setColor(Color.parseColor("#ffffff"));
                        paint.setStyle(Paint.Style.STROKE);//空心  区别于 实心
                        paint.setStrokeWidth(5);
                        // Dashes are 10 px on and 10 px off, with a phase of 1.
                        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 1));

                        RectF rectF = new RectF(highlightRectF);
                        rectF.left = rectF.left - 10;
                        rectF.right = rectF.right + 10;
                        rectF.top = rectF.top - 10;
                        rectF.bottom = rectF.bottom + 10;

                        canvas.drawRoundRect(rectF, radius, radius, paint);
                    }
                })
                .build();
    }

    /**
     * Draws a strip 10 dp wide, centred horizontally on the highlight and 46 dp tall. When isUp is
     * true, it spans from 54 dp to 8 dp above the top edge. Otherwise, it spans from 8 dp to 54 dp
     * below the bottom edge.
     */
    private static HighlightOptions getHlightLineOptions(final boolean isUp, final Activity activity) {
        return new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF highlightRectF) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The bitmap is decoded again on every draw callback.
                        Bitmap bmp;
                        if (isUp) {
                            bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.base_guide_line);
                        } else {
                            bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.base_guide_line_down);
                        }
                        // The source rect covers the whole bitmap, so the full image is scaled
                        // into dst.
                        Rect src = new Rect(
                                0, 0,
                                bmp.getWidth(),
                                bmp.getHeight()
                        );
                        Rect dst = new Rect(
                                (int) (highlightRectF.centerX() - DensityUtil.dip2px(activity, 5)),
                                (int) (isUp ? highlightRectF.top - DensityUtil.dip2px(activity, 54) : highlightRectF.bottom + DensityUtil.dip2px(activity, 8)),
                                (int) (highlightRectF.centerX() + DensityUtil.dip2px(activity, 5)),
                                (int) (isUp ? highlightRectF.top - DensityUtil.dip2px(activity, 8) : highlightRectF.bottom + DensityUtil.dip2px(activity, 54))
                        );
                        canvas.drawBitmap(bmp, src, dst, new Paint());
                    }
                })
                .build();
    }

    /**
     * Entries of bgColors are passed to setLayoutRes as layout resource ids. Shapes, bgColors and
     * radius are read by index i, and i counts only the views that were added. A skipped view
     * therefore uses up no entry, and each array needs an entry for every visible view.
     */
    public static void showGuideList(View[] views, int[] bgColors, HighLight.Shape[] shapes, int[] radius, int padding,
                                     String tag, Activity activity, final OnRemoveListener listener) {
        Builder from = NewbieGuide.with(activity);
        int i = 0;
        for (View view : views) {
            if (view == null || view.getVisibility() != View.VISIBLE)
                continue;

            GuidePage builder = null;
            // A null shape gives a page with only the dimmed background and its layout, and no
            // highlight.
            if (shapes[i] == null) {
                builder = GuidePage.newInstance()
                        .setBackgroundColor(Color.parseColor("#80000000"))
                        .setLayoutRes(bgColors[i]);
            } else {
                switch (shapes[i]) {
                    case CIRCLE:
                        builder = GuidePage.newInstance()
                                .setBackgroundColor(Color.parseColor("#80000000"))
                                .setLayoutRes(bgColors[i])
                                .addHighLightWithOptions(view, shapes[i], DensityUtil.dip2px(activity, radius[i]), DensityUtil.dip2px(activity, padding), getHlightLineOptions(true, activity));
                        break;
                    case OVAL:
                        builder = GuidePage.newInstance()
                                .setBackgroundColor(Color.parseColor("#80000000"))
                                .setLayoutRes(bgColors[i])
                                .addHighLightWithOptions(view, shapes[i], DensityUtil.dip2px(activity, radius[i]), DensityUtil.dip2px(activity, padding), getHlightLineOptions(false, activity));
                        break;
                    case ROUND_RECTANGLE:
                        builder = GuidePage.newInstance()
                                .setBackgroundColor(Color.parseColor("#80000000"))
                                .setLayoutRes(bgColors[i])
                                .addHighLightWithOptions(view, shapes[i], DensityUtil.dip2px(activity, radius[i]), DensityUtil.dip2px(activity, padding), getHighlightRoundOptions(activity, DensityUtil.dip2px(activity, radius[i])));
                        break;
                }
            }

            // The index advances only for views that pass the visibility check.
            i++;
            from.addGuidePage(builder);
        }
        // The guide is labelled with the tag, and alwaysShow(false) is passed to the library. Only
        // removal is forwarded to the caller, because onShowed does nothing.
        from.setLabel(tag)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller highlightView) {

                    }

                    @Override
                    public void onRemoved(Controller highlightView) {
                        // The listener is optional, and a null listener is ignored.
                        if (listener != null) {
                            listener.onRemove();
                        }
                    }
                })
                .alwaysShow(false)
                .show();
    }

    public interface OnRemoveListener {
        void onRemove();
    }
}
