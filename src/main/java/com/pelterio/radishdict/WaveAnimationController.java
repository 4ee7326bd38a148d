/*
 * Drives a WaveView's wave movement. The constructor builds one endlessly repeating animator that
 * moves the view's waveShiftRatio property from 0 to 1 every second at constant speed, and wraps
 * it in an AnimatorSet. startWave turns the wave on and starts the set, and stopWave ends it.
 */
package com.pelterio.radishdict;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimationController {

    private WaveView waveView;
    private AnimatorSet animatorSet;

    public WaveAnimationController(WaveView waveView) {
        this.waveView = waveView;
        createAnimators();
    }

    private void createAnimators() {
        List<Animator> animators = new ArrayList<>();

        // ObjectAnimator finds the property by name through reflection, so WaveView needs a public
        // setWaveShiftRatio(float); each one-second cycle restarts at 0.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ObjectAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    public void stopWave() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    public void startWave() {
        // The wave is made visible before animation starts; stopWave does not hide it again.
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }
}
