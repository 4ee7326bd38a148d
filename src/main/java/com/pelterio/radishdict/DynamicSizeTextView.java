/*
 * Shrinks the text size until the current text fits on one line within the measured width. It
 * starts from a size proportional to the smaller of the available width and height. textScale, 0.7
 * unless changed by setSize, sets that proportion. setSize and setText both request layout, so
 * onMeasure recomputes the size.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class DynamicSizeTextView extends AppCompatTextView {

    private float textScale = 0.7f;

    public static int pxToSp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Converts pixels to sp, rounded to the nearest whole number; for example, 42 px at
        // scaledDensity 2 gives (int) (21 + 0.5) = 21.
        return (int) (pxValue / scale + 0.5f);
    }

    public float getSize() {
        return textScale;
    }

    public DynamicSizeTextView(Context context) {
        super(context);
    }

    public DynamicSizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicSizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - getPaddingLeft() - getPaddingRight() - 20;
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Example: textScale 0.7, limits 300 x 200 px and scaledDensity 2 give 0.7 * 200 / 2 = 70
        // sp. The loop then steps down 1 sp until measureText fits maxWidth, and leaves 1 sp if
        // nothing fits.
        int textSize = pxToSp(getContext(), textScale * Math.min(maxWidth, maxHeight));
        while (textSize >= 1) {
            setTextSize(textSize);
            float textWidth = getPaint().measureText(getText().toString());
            if (textWidth <= maxWidth) {
                break;
            }
            --textSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSize(float i) {
        textScale = i;
        requestLayout();
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        requestLayout();
        invalidate();
    }
}
