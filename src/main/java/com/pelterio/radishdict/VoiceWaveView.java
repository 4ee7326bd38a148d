/*
 * Animates sine waves across the view's width, each drawn as a stroked path with its own paint.
 * Callers add waves to a shared list, remove them from it, or edit them through getWaves. Each
 * onDraw advances every wave's phase by the speed and rebuilds its path around the vertical
 * center; while running is set, it schedules the next frame about 10 ms later. start begins
 * continuous animation, and stop ends the loop after the next frame.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class VoiceWaveView extends View {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_TAPERED = 1;

    private static final String TAG = "WaveView";

    /**
     * Checked at the end of onDraw; while it is true, each frame posts the next one.
     */
    private boolean running;
    // speed of wave.
    private float speed;
    // ArrayList of wave
    private List<Wave> waves;
    // style of wave
    private int style = STYLE_NORMAL;

    @SuppressWarnings("unused")
    public VoiceWaveView(Context context) {
        super(context);
        initialize();
    }

    @SuppressWarnings("unused")
    public VoiceWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @SuppressWarnings("unused")
    public VoiceWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        speed = 0.2f;
        waves = new ArrayList<>();
    }

    public void addWave(Wave wave) {
        waves.add(wave);
    }

    @SuppressWarnings("unused")
    public void removeWaveAt(int index) {
        waves.remove(index);
    }

    @SuppressWarnings("unused")
    public void removeWave(Wave wave) {
        waves.remove(wave);
    }

    /**
     * Start wave animation
     */
    @SuppressWarnings("unused")
    public void start() {
        running = true;
        // invalidate triggers the first onDraw, which keeps reposting itself for as long as
        // running stays true.
        invalidate();
    }

    /**
     * Stop wave animation
     */
    @SuppressWarnings("unused")
    public void stop() {
        // Does not invalidate: a frame that is already posted still draws once, and then the loop
        // ends because the flag is false.
        running = false;
    }

    /**
     * Get a List of waves
     *
     * @return a List<Wave> of all waves in the view
     */
    @SuppressWarnings("unused")
    public List<Wave> getWaves() {
        // Returns the live list, not a copy, so changes to the list or to its waves show on the
        // next frame.
        return waves;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        float y = getHeight() / 2.0f;
        // Moves the origin to the vertical center, so the sine values become distances above or
        // below the middle line.
        canvas.translate(0, y);

        for(Wave wave : waves) {
            wave.path.reset();
            wave.path.moveTo(0, y);
            // Phase grows by speed once per frame, so how fast a wave drifts depends on how often
            // frames are drawn.
            wave.phase += speed;

            for(int x = 0; x <= width; x ++) {
                float tapered;
                switch (style) {
                    case STYLE_NORMAL:
                        tapered = 1;
                        break;
                    case STYLE_TAPERED:
                    default:
                        // Gives 0 at the center and 1 at the edges: with width 200, x = 50 gives
                        // 0.5, which halves the wave there. Style values other than the two
                        // constants also take this branch.
                        tapered = Math.abs(x - width / 2.0f) / (width / 2.0f);
                }
                // The offset is scaled by the taper too, so in tapered style every wave meets 0 at
                // both ends.
                float sinX = (wave.amplitude * (float) Math.sin(wave.frequency * x + wave.phase) + wave.offset) * (1 - tapered);
                if (x == 0) {
                    wave.path.moveTo(x, sinX);
                } else {
                    wave.path.lineTo(x, sinX);
                }
            }
            canvas.drawPath(wave.path, wave.paint);
        }

        if (running) {
            // Waits about 10 ms between frames, so the phase advances by at most about 100 times
            // the speed per second.
            postInvalidateDelayed(10);
        }
    }

    /**
     * Update wave animation speed
     *
     * @param speed new speed vale
     */
    @SuppressWarnings("unused")
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Update waveView style. see: <br>
     * {@link VoiceWaveView#STYLE_NORMAL} <br>
     * {@link VoiceWaveView#STYLE_TAPERED}
     *
     * @param style style of waveView
     */
    @SuppressWarnings("unused")
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Holds one wave's shape parameters, plus the path that is rebuilt each frame and the stroke
     * paint used to draw it.
     */
    public static class Wave {

        // default wave parameters
        private float amplitude = 30f;
        /**
         * Measured in radians per pixel: 0.015 gives one full cycle about every 419 px.
         */
        private float frequency = 0.015f;
        private float phase = 0f;
        private float offset = 0f;
        private Path path;
        private Paint paint;

        public Wave() {
            path = new Path();
            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(5f);
        }

        @SuppressWarnings("unused")
        public float getAmplitude() {
            return amplitude;
        }

        @SuppressWarnings("unused")
        public float getOffset() {
            return offset;
        }

        @SuppressWarnings("unused")
        public float getFrequency() {
            return frequency;
        }

        @SuppressWarnings("unused")
        public float getPhase() {
            return phase;
        }

        @SuppressWarnings("unused")
        public Paint getPaint() {
            return paint;
        }

        @SuppressWarnings("unused")
        public Path getPath() {
            return path;
        }

        @SuppressWarnings("unused")
        public void setAmplitude(float amplitude) {
            this.amplitude = amplitude;
        }

        @SuppressWarnings("unused")
        public void setOffset(float offset) {
            this.offset = offset;
        }

        @SuppressWarnings("unused")
        public void setFrequency(float frequency) {
            this.frequency = frequency;
        }

        @SuppressWarnings("unused")
        public void setPhase(float phase) {
            this.phase = phase;
        }
    }
}
