package com.solvano.popmodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * The background of an ArrowPopup's content: a filled, bordered box with a triangle on its top
 * edge (or on its bottom edge for PopupAlignment.FLAG_80, when the popup sits above its anchor).
 * It installs itself as the content's background; the arrow side is kept clear through padding.
 */
public class ArrowDrawable extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    private int alignment = PopupAlignment.FLAG_65;
    private int arrowPosition;
    private int arrowOffset;
    private int arrowWidth;
    private int arrowHeight;

    public ArrowDrawable(View content) {
        Context context = content.getContext();
        radius = dpToPx(context, 6);
        arrowWidth = dpToPx(context, 16);
        arrowHeight = dpToPx(context, 8);
        fillPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
        content.setBackground(this);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private boolean arrowAtBottom() {
        return alignment == PopupAlignment.FLAG_80;
    }

    /**
     * Re-applies the padding after the alignment changed, so the content clears the arrow.
     */
    public void attach(View content) {
        content.setBackground(null);
        content.setBackground(this);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        invalidateSelf();
    }

    /**
     * The distance between the arrow's tip and the box: the arrow's height.
     */
    public int getArrowOffset() {
        return arrowHeight + arrowOffset;
    }

    public void setArrowOffset(int offset) {
        this.arrowOffset = offset;
        invalidateSelf();
    }

    public void setArrowPosition(int position) {
        this.arrowPosition = position;
        invalidateSelf();
    }

    public void setArrowWidth(int width) {
        this.arrowWidth = width;
        invalidateSelf();
    }

    public void setArrowHeight(int height) {
        this.arrowHeight = height;
        invalidateSelf();
    }

    public void setArrowColor(int color) {
        fillPaint.setColor(color);
        invalidateSelf();
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    public void setBorderHeight(int height) {
        borderPaint.setStrokeWidth(height);
        invalidateSelf();
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(0, arrowAtBottom() ? 0 : arrowHeight, 0, arrowAtBottom() ? arrowHeight : 0);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        RectF box = new RectF(b.left, b.top + (arrowAtBottom() ? 0 : arrowHeight),
                b.right, b.bottom - (arrowAtBottom() ? arrowHeight : 0));
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        float left = Math.min(Math.max(b.left + arrowPosition, box.left + radius), box.right - radius - arrowWidth);
        if (arrowAtBottom()) {
            path.moveTo(left, box.bottom);
            path.lineTo(left + arrowWidth / 2f, b.bottom);
            path.lineTo(left + arrowWidth, box.bottom);
        } else {
            path.moveTo(left, box.top);
            path.lineTo(left + arrowWidth / 2f, b.top);
            path.lineTo(left + arrowWidth, box.top);
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        if (borderPaint.getStrokeWidth() > 0) {
            canvas.drawPath(path, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
