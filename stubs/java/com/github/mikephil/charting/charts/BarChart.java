// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart): draws the bars of
// its BarData over a left value axis with x labels below, shows the no-data text when it holds no
// data, and scrolls sideways when zoomed in on x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = 0xFFF7BD51;
    private boolean dragEnabled = true;
    private float scaleX = 1f;
    private float offset;
    private float lastTouchX;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(11 * getResources().getDisplayMetrics().density);
    }

    /**
     * Ignored here; MPAndroidChart turns scale gestures on or off with this.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored here; MPAndroidChart turns pinch zoom on or off with this.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Ignored here; MPAndroidChart draws a shadow behind each bar when this is on.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        offset = 0;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** Multiplies the x scale (never below 1), so 1/scaleX of the bars fit the width. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // Only scaleX is used; MPAndroidChart also scales y and zooms about the point x, y.
        this.scaleX = Math.max(1f, this.scaleX * scaleX);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled || data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float full = getWidth() * scaleX;
            offset = Math.max(0, Math.min(full - getWidth(), offset + lastTouchX - event.getX()));
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The right axis, legend and description are never drawn here, whereas MPAndroidChart
        // draws each one that is enabled.
        float textSize = paint.getTextSize();
        if (data == null) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float maxX = 0;
        float maxY = 1;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float minY = axisLeft.axisMinimum != null ? axisLeft.axisMinimum : 0;
        float left = axisLeft.isEnabled() ? textSize * 3 : 0;
        float bottom = getHeight() - textSize * 2;
        float top = textSize;
        float minX = xAxis.axisMinimum != null ? xAxis.axisMinimum : -0.5f;
        float slot = (getWidth() - left) * scaleX / (maxX + 0.5f - minX);
        float height = bottom - top;

        paint.setColor(0xFF999999);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; axisLeft.isEnabled() && i < axisLeft.labelCount; i++) {
            float value = minY + (maxY - minY) * i / Math.max(1, axisLeft.labelCount - 1);
            float y = bottom - height * i / Math.max(1, axisLeft.labelCount - 1);
            canvas.drawText(axisLeft.label(value), left - 4, y, paint);
        }
        canvas.save();
        canvas.clipRect(left, 0, getWidth(), getHeight());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int x = (int) Math.ceil(minX); xAxis.isEnabled() && x <= maxX; x++) {
            paint.setColor(0xFF999999);
            canvas.drawText(xAxis.label(x), left + (x - minX) * slot - offset, getHeight() - textSize / 2, paint);
        }
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                float cx = left + (e.getX() - minX) * slot - offset;
                float half = data.getBarWidth() * slot / 2;
                float barTop = bottom - height * (e.getY() - minY) / (maxY - minY);
                paint.setColor(set.getColor());
                canvas.drawRect(cx - half, barTop, cx + half, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(String.valueOf(Math.round(e.getY())), cx, barTop - 2, paint);
                }
            }
        }
        canvas.restore();
    }
}
