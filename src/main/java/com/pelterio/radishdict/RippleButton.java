/*
 * Builds a press button from three stacked children of the frame: a ripple view at the back, a
 * press layer, and a centered image. Colors and image size come from the RippleButton styled
 * attributes. A touch down starts the ripple animation and a touch up clears it, and each is also
 * passed to the LongTouchListener. Click listeners go to the press layer, not the frame.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RippleButton extends FrameLayout {
    private static final String TAG = "RippleButton";
    private View rippleView;
    private FrameLayout pressLayer;
    private ImageView contentImage;
    private float rippleScale = 70f;
    private Animation rippleAnimation;
    /**
     * Optional; when null, touches only drive the ripple.
     */
    private LongTouchListener longTouchListener;

    public RippleButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }


    private void init(Context context, AttributeSet attrs) {
        // Indexes 0, 1 and 2 are positions in R.styleable.RippleButton, read here as
        // ripple color, image size and press color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleButton);
        // 涟漪背景
        rippleView = new View(context);
        // This same LayoutParams object is also given to pressLayer, so the resizing in onMeasure
        // changes both the ripple view and the press layer.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        rippleView.setLayoutParams(lp);
        rippleView.setBackground(context.getResources().getDrawable(R.drawable.ripple_button_background));
        // 设置绘图颜色
        GradientDrawable drawable = (GradientDrawable) rippleView.getBackground();
        drawable.setColor(typedArray.getColor(0, Color.GRAY));
        addView(rippleView);

        // 按压效果
        pressLayer = new FrameLayout(context);
        pressLayer.setLayoutParams(lp);
        pressLayer.setBackground(context.getResources().getDrawable(R.drawable.ripple_button_pre));
        addView(pressLayer);
        // 设置绘图颜色
        drawable = (GradientDrawable) pressLayer.getBackground();
        int preColor = typedArray.getColor(2, Color.BLACK);
        drawable.setColor(preColor);

        contentImage = new ImageView(context);
        // getDimension returns pixels, so the default is 50 px, truncated to int.
        int size = (int) typedArray.getDimension(1, 50);
        // A new LayoutParams here keeps the image at its fixed size, unaffected by the resizing in
        // onMeasure.
        lp = new LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        contentImage.setLayoutParams(lp);
        addView(contentImage);

        rippleAnimation = AnimationUtils.loadAnimation(context, R.anim.ripple_button);
        // The TypedArray is recycled only after all three values above have been read.
        typedArray.recycle();
    }

    /**
     * 根据宽高中的较小值设置涟漪视图对应的比例
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Example: a measured size of 200 by 150 gives standard 150, and rippleScale 70 makes the
        // ripple 105 px square. Children were already measured by super, so the new size takes
        // effect on the next measure pass.
        int standard = Math.min(height, width);
        LayoutParams lp = (LayoutParams) rippleView.getLayoutParams();
        lp.height = (int) (standard * (rippleScale / 100));
        lp.width = (int) (standard * (rippleScale / 100));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so its later events reach this method.
        // ACTION_CANCEL and moves fall to default and leave the animation as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rippleView.startAnimation(rippleAnimation);
                if (longTouchListener != null)
                    longTouchListener.onDown(event);
                break;
            case MotionEvent.ACTION_UP:
                rippleView.clearAnimation();
                if (longTouchListener != null)
                    longTouchListener.onUp(event);
                break;
            default:
                break;
        }
        return true;
    }


    public void setContentImage(Bitmap bitmap) {
        contentImage.setImageBitmap(bitmap);
    }


    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener goes to pressLayer, which fills the frame, instead of to the frame itself.
        pressLayer.setOnClickListener(l);
    }

    public void setOnLongTouchListener(LongTouchListener longTouchListener) {
        this.longTouchListener = longTouchListener;
    }

    public void setRippleAnimDuration(long duration) {
        // Changes the single loaded animation, so the new duration applies from the next touch
        // down.
        rippleAnimation.setDuration(duration);
    }

    public void setContentImage(Drawable drawable) {
        contentImage.setImageDrawable(drawable);
    }

    public RippleButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public interface LongTouchListener {
        void onUp(MotionEvent event);

        void onDown(MotionEvent event);
    }
}
