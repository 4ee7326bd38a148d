/*
 * Draws a circular wave progress view. When showWave is on, two filled sine curves are clipped to
 * a circle, and an optional ring is stroked around them. Every setter stores its value and calls
 * invalidate, so animating waveShiftRatio makes the waves drift sideways.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水波进度：水位按比例升高，两道正弦波错开绘制，waveShiftRatio 让波纹横向移动
 */
public class WaveView extends View {
    /**
     * Fraction of the height that lies below the mean water line; 0.5 puts the line at mid-height.
     */
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private float waveShiftRatio;
    private boolean showWave;
    private int behindWaveColor = 0x28FFB575;
    private int frontWaveColor = 0x3CFF7700;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path clip = new Path();

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        // The ring stays transparent and zero-width until setBorder, so onDraw skips it by
        // default.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    public void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    public void setWaveColor(int behindColor, int frontColor) {
        behindWaveColor = behindColor;
        frontWaveColor = frontColor;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /**
     * 0 to 1 moves the waves one wavelength to the side; animated by WaveAnimationController.
     */
    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The circle fits the shorter side, so a non-square view keeps a centered round shape.
        float radius = Math.min(width, height) / 2f;
        float border = borderPaint.getStrokeWidth();
        if (showWave) {
            clip.reset();
            // The clip is inset by the full border width, so the waves stay inside the ring.
            clip.addCircle(width / 2f, height / 2f, radius - border, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            // The extra 0.25 moves the behind wave a quarter wavelength. It is drawn first, so the
            // front wave paints over it.
            drawWave(canvas, width, height, waveShiftRatio + 0.25f, behindWaveColor);
            drawWave(canvas, width, height, waveShiftRatio, frontWaveColor);
            canvas.restore();
        }
        if (border > 0) {
            // A stroke is centered on its path, so radius minus half the width puts the ring's
            // outer edge on the view's circle.
            canvas.drawCircle(width / 2f, height / 2f, radius - border / 2f, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, float width, float height, float shift, int color) {
        float level = height * (1 - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            // One wavelength spans the view width. For example, width 200, x 50 and shift 0 give
            // an angle of pi/2, so y is level plus amplitude, below the mean line because y grows
            // downward.
            double angle = 2 * Math.PI * (x / width + shift);
            path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        path.lineTo(width, height);
        path.close();
        wavePaint.setColor(color);
        canvas.drawPath(path, wavePaint);
    }
}
