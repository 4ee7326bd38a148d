// Stand-in for com.haibin.calendarview.MonthView (huanghaibin CalendarView library): draws one
// month as a 7-column grid through the three onDraw* hooks that subclasses override, and turns a
// tap into a picked day and a horizontal swipe into a month change.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Concrete, with default drawing in all three hooks, unlike the library's MonthView, which is
 * abstract and leaves them to the subclass.
 */
public class MonthView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CalendarView calendarView;
    private float downX;
    private float downY;

    public MonthView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (48 * density);
        mSelectTextPaint.setTextSize(15 * density);
        mSelectTextPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(0xFF399EE6);
        Paint.FontMetrics metrics = mSelectTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mItemWidth = width / 7;
        setMeasuredDimension(width, resolveSize(mItemHeight * 6, heightMeasureSpec));
    }

    /** Column of the 1st of the month, Sunday first. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendarView.year, calendarView.month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendarView.year, calendarView.month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int first = firstColumn();
        // Only days of the shown month get cells, while the library by default also fills the grid
        // with days of the neighbouring months.
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = first + day - 1;
            int x = (cell % 7) * mItemWidth;
            int y = (cell / 7) * mItemHeight;
            Calendar calendar = calendarView.dayOf(day);
            boolean selected = calendarView.isSelected(calendar);
            if (selected) {
                // The returned value is dropped and the scheme is still drawn; the library draws a
                // selected day's scheme only when onDrawSelected returns true.
                onDrawSelected(canvas, calendar, x, y, calendar.hasScheme());
            }
            if (calendar.hasScheme()) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, calendar.hasScheme(), selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                calendarView.moveMonth(dx < 0 ? 1 : -1);
            } else if (mItemWidth > 0) {
                int cell = (int) (downY / mItemHeight) * 7 + (int) (downX / mItemWidth);
                int day = cell - firstColumn() + 1;
                if (day >= 1 && day <= daysInMonth()) {
                    calendarView.pick(calendarView.dayOf(day));
                }
            }
        }
        return true;
    }

    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, mItemHeight / 2.5f, mSelectedPaint);
        return true;
    }

    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - 6, 4, mSelectedPaint);
    }

    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        mSelectTextPaint.setColor(isSelected ? 0xFFFFFFFF : 0xFF333333);
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine + y, mSelectTextPaint);
    }
}
