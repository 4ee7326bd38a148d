/*
 * Draws translucent highlight rectangles. It draws either a list of Rects from setRects or one
 * RectF from setRectF, which is first grown outward by the padding. In onDraw a non-null list
 * takes precedence and hides the single rectangle. Each setter calls invalidate, so changes appear
 * on the next draw pass.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

public class ShowRectView extends View {
    private static final String TAG = "ShowRectView";
    private RectF rectF;
    private List<Rect> rects;
    private int padding = 10;

    private Paint paint;

    public ShowRectView(Context context) {
        super(context);
        initPaint();
    }

    public ShowRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ShowRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // The alpha byte 0x26 out of 0xFF makes the fill about 15 percent opaque, so the content
        // underneath stays visible.
        paint.setColor(Color.parseColor("#26FF7700"));
    }

    public int getPadding() {
        return padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(rects != null){
            for(Rect rect: rects){
                canvas.drawRect(rect, paint);
            }
            // Returning here skips the single rectangle, so an empty non-null list draws nothing
            // at all.
            return;
        }
        if (rectF != null) {
            canvas.drawRect(rectF, paint);
        }
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Padding is applied at the moment of this call and changes the passed RectF in place. With
     * padding 10, left 50 and right 100 become 40 and 110, so the padding must be set before this
     * call.
     */
    public void setRectF(RectF rectF) {
        this.rectF = rectF;
        if (rectF != null) {
            rectF.top = rectF.top - padding;
            rectF.left = rectF.left - padding;
            rectF.bottom = rectF.bottom + padding;
            rectF.right = rectF.right + padding;
        }
        invalidate();
    }

    public void setRects(List<Rect> rects) {
        this.rects = rects;
        invalidate();
    }

    /**
     * Wraps the Rect in a new RectF so that the caller's Rect is not enlarged by the padding.
     */
    public void setRectF(Rect r) {
        setRectF(r == null ? null : new RectF(r));
    }
}
