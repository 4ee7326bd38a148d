/*
 * A custom FrameLayout that draws stacked concentric circles and animates them for idle, recording
 * and pulse states. XML attributes set the ring count, minimum scale, colour, and an optional
 * centred image with its size. buildAnimations then adds one full-size circle view per ring plus
 * the image and builds three AnimatorSets over them. showRecording grows the rings to staggered
 * scales and, once that finishes, starts an endless pulse on the bottom circle; showIdle cancels
 * both and shrinks the rings back to minScale, and playing records which state was last requested.
 */
package com.pelterio.radishdict;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FollowReadAnimButton extends FrameLayout {
    private static final String TAG = "FollowReadAnimButton";
    /**
     * These defaults apply when the view is built from code; the XML constructors call
     * readAttributes before buildAnimations, so the animations use the attribute values.
     */
    private int ringCount = 3;
    private float minScale = 0.6f;
    private float minAlpha = 0.2f;
    private int color = Color.BLUE;
    private AnimatorSet idleAnimator;
    private AnimatorSet recordAnimator;
    private AnimatorSet pulseAnimator;
    private int imageRes;
    private ImageView imageView;
    private boolean playing;
    /**
     * -1 marks an unset size; cast to int it equals MATCH_PARENT, so with no size attribute the
     * image fills the button.
     */
    private float imageWidth = -1, imageHeight = -1;

    public FollowReadAnimButton(@NonNull Context context) {
        super(context);
        buildAnimations();
    }

    public FollowReadAnimButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        buildAnimations();
    }

    public FollowReadAnimButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        buildAnimations();
    }

    private GradientDrawable createCircle(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    private void buildAnimations() {
        if (ringCount == 0) return;
        idleAnimator = new AnimatorSet();
        recordAnimator = new AnimatorSet();
        List<Animator> idleAnimatorList = new ArrayList<>();
        List<Animator> recordAnimatorList = new ArrayList<>();
        for (int i = 0; i < ringCount; i++) {
            View view = new View(getContext());
            view.setBackground(createCircle(color));
            // Alpha rises linearly from minAlpha on the first, bottom ring to 1 on the last; with
            // the defaults, 3 rings get 0.2, 0.6 and 1.0.
            view.setAlpha(minAlpha + i * ((1 - minAlpha) / (ringCount - 1)));//最下层是最透明的
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            // -1, -1 is MATCH_PARENT both ways, so every ring fills the button and its visible
            // size comes only from its scale.
            FrameLayout.LayoutParams layoutParams = new LayoutParams(-1, -1);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            addView(view);
            // The target scale falls from 1 on the bottom ring to minScale on the top one; with
            // the defaults, 3 rings grow to 1.0, 0.8 and 0.6, so lower rings show as wider,
            // fainter halos.
            float tempScale = 1 - i * ((1 - minScale) / (ringCount - 1));
            // The idle animation shrinks each ring from its target scale back to minScale over 400
            // ms.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", tempScale, minScale);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", tempScale, minScale);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.setDuration(400);
            idleAnimatorList.add(animatorSet);

            // The recording animation is the reverse, growing each ring from minScale to its
            // target scale.
            ObjectAnimator animatorA = ObjectAnimator.ofFloat(view, "scaleX", minScale, tempScale);
            ObjectAnimator animatorB = ObjectAnimator.ofFloat(view, "scaleY", minScale, tempScale);
            AnimatorSet recordAnimatorSet = new AnimatorSet();
            recordAnimatorSet.playTogether(animatorA, animatorB);
            recordAnimatorSet.setDuration(400);
            recordAnimatorList.add(recordAnimatorSet);
        }

        idleAnimator.playTogether(idleAnimatorList);
        recordAnimator.playTogether(recordAnimatorList);
        recordAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The pulse starts only once the growth animation ends, and Animator.cancel also
                // delivers onAnimationEnd, so cancelling recordAnimator reaches this line too.
                pulseAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //第一个子视图是最底层的圆
        View targetView = getChildAt(0);
        // The pulse swings the bottom ring between scale 1 and 0.9, reversing forever until
        // cancelled.
        ObjectAnimator pulseAnimatorX = ObjectAnimator.ofFloat(targetView, "scaleX", 1, 0.9f);
        ObjectAnimator pulseAnimatorY = ObjectAnimator.ofFloat(targetView, "scaleY", 1, 0.9f);
        pulseAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(pulseAnimatorX, pulseAnimatorY);
        pulseAnimator.setDuration(400);
        // The image view is added after all rings, so it draws on top of them.
        if (imageRes != -1) {
            imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams((int) imageWidth, (int) imageHeight);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image starts at minScale like the rings, but no animator targets it, so it keeps
            // that scale.
            imageView.setScaleX(minScale);
            imageView.setScaleY(minScale);
            imageView.setImageResource(imageRes);
            addView(imageView);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FollowReadAnimButton);
        // The indexes are positions in the R.styleable.FollowReadAnimButton array, so they depend
        // on the order in which its attributes are declared.
        imageRes = typedArray.getResourceId(3, -1);
        minScale = typedArray.getFloat(1, 0.6f);
        color = typedArray.getColor(0, Color.BLUE);
        ringCount = typedArray.getInt(5, 3);
        imageHeight = typedArray.getDimension(2, -1);
        imageWidth = typedArray.getDimension(4, -1);
        typedArray.recycle();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void showIdle() {
        recordAnimator.cancel();
        // Cancelling recordAnimator fires its end callback, which starts the pulse; cancelling
        // pulseAnimator afterwards stops it again, so this order matters.
        pulseAnimator.cancel();
        idleAnimator.start();
        playing = false;
    }

    public void showRecording() {
        pulseAnimator.cancel();
        // A running pulse is cancelled before growing again, so a repeated call restarts from the
        // recording animation.
        recordAnimator.start();
        playing = true;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Skips the image, so only the ring circles get the new colour.
            if (child instanceof ImageView) continue;
            child.setBackground(createCircle(color));
        }
    }

    public void setImageRes(int res) {
        // Needs the imageView that buildAnimations created; it exists only if imageRes was not -1
        // at construction.
        imageView.setImageResource(res);
    }
}
