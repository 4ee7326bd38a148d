/*
 * Draws four tapered waves in the main color that swell with the reported volume and shrink back
 * as frames are drawn. The constructors add the waves to the parent's empty list. setVolume raises
 * their amplitudes, and each onDraw lowers them by 10 after the parent renders the frame, so the
 * display decays between volume updates.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.List;

public class VoicePrintView extends VoiceWaveView {

    public VoicePrintView(Context context) {
        super(context);
        initialize();
    }

    public VoicePrintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VoicePrintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {

        for (int i = 0; i < 4; i++) {
            Wave wave = new Wave();
            wave.getPaint().setColor(getResources().getColor(R.color.main_color));
            // Amplitudes start at 1, 6, 11 and 16, and alpha runs 102, 153, 204 and 255, so
            // higher-index waves are both taller and more opaque.
            wave.setAmplitude(i * 5 + 1);
            wave.getPaint().setAlpha((int) ((0.4 + 0.2 * i) * 255));
            wave.getPaint().setStrokeWidth((float) (4 + 0.3 * i));
            addWave(wave);
        }
        setStyle(STYLE_TAPERED);
        setSpeed(0.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Wave wave : getWaves()) {
            // Subtracts only when the result stays positive, so a wave at 16 drops to 6 and then
            // holds there.
            if (wave.getAmplitude() - 10 > 0) {
                wave.setAmplitude(wave.getAmplitude() - 10);
            }
        }
    }

    public void setVolume(int volume) {
        int volume_height = 10 * volume;
        int max_height = getHeight() / 2;
        if (volume_height > max_height) {
            volume_height = max_height;
        }
        int final_height = volume_height;
        int min_height = 10;
        // Example: volume 7 in a 200 px tall view gives 70, which is under the cap of 100, so diff
        // is 20 and waves 0 to 3 target 10, 30, 50 and 70; a volume of 0 makes diff negative and
        // reverses that order.
        float diff_height = (final_height - min_height) / 3.0f;
        List<Wave> waves =  getWaves();
        for (int i = 3; i >= 0; i--) {
            Wave wave = waves.get(i);
            float height = i * diff_height + min_height;
            // Only raises amplitudes, because lowering is left to the decay in onDraw; this step
            // needs at least four waves in the list.
            if (height > wave.getAmplitude()) {
                wave.setAmplitude(height);
            }
        }
    }

    public void setWaveColor(@ColorInt int color) {
        for (Wave wave : getWaves()) {
            wave.getPaint().setColor(color);
        }
    }
}
