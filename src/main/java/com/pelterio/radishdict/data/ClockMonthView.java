/*
 * Renders each day cell of the haibin calendar library's MonthView. onDrawScheme fills a
 * main-color disc under days whose scheme is "calendar_yidaka". onDrawText writes the day number,
 * or "今" for the current day, and colors it by scheme and by whether the day is past or future.
 * onDrawSelected draws nothing. Both drawing methods set the style and color of the inherited
 * mSelectedPaint and mSelectTextPaint just before each draw. Those paints are shared by every cell
 * and by both methods, so a branch that skipped this would reuse the previous cell's settings.
 */
package com.pelterio.radishdict.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.pelterio.radishdict.R;

public class ClockMonthView extends MonthView {

    /**
     * 圆形半径
     */
    private float mRadio;
    private int mPadding;
    private float mSchemeBaseLine;

    /**
     * Local paint, 8dp bold black. Its only use in this class is as the paint passed to drawBitmap
     * for the clock-in icon.
     */
    private Paint mTextPaint = new Paint();
    private Paint mSchemeBasicPaint = new Paint();

    public ClockMonthView(Context context) {
        super(context);

        mTextPaint.setTextSize(dp2px(context, 8));
        mTextPaint.setColor(0xff000000);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);


        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);

        mRadio = dp2px(getContext(), 7);
        mPadding = dp2px(getContext(), 4);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Places the baseline at the radius minus the descent, plus half the font's full height,
        // plus 1dp. For example, at density 2, mRadio is 14px and the extra 1dp is 2px.
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dp2px(getContext(), 1);
    }

    /**
     * 今天或更早的日期返回 true
     */
    private boolean compareCalendar(Calendar calendar) {
        // Reads the device clock on every call. MONTH is zero-based in java.util.Calendar, so +1
        // puts it on the same 1-based scale as the library's getMonth().
        java.util.Calendar today = java.util.Calendar.getInstance();
        int t_year = today.get(java.util.Calendar.YEAR);
        int t_month = today.get(java.util.Calendar.MONTH) + 1;
        int t_day = today.get(java.util.Calendar.DAY_OF_MONTH);
        int[] t_info = {t_year, t_month, t_day};

        int c_year = calendar.getYear();
        int c_month = calendar.getMonth();
        int c_day = calendar.getDay();
        int[] c_info = {c_year, c_month, c_day};
        // Compares year, then month, then day, and the first field that differs decides. With
        // today {Y, 5, 10} and cell {Y, 6, 1}, the months differ and 5 < 6, so the result is
        // false. If every field is equal the loop ends and returns true, so today counts as "today
        // or earlier".
        for (int n = 0; n < 3; n++) {
            if (t_info[n] == c_info[n]) {
                continue;
            }
            if (t_info[n] > c_info[n]) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 7dp at density
        // 1.5 gives 10.5 + 0.5 = 11 → 11px.
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Only the "calendar_yidaka" scheme draws anything: a 20dp-radius filled circle at the cell
     * centre. FILL must be set here because onDrawText switches the same paint to STROKE for
     * today's ring.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

        if ("calendar_yidaka".equals(calendar.getScheme())) {
            mSelectedPaint.setStyle(Paint.Style.FILL);
            mSelectedPaint.setColor(getResources().getColor(R.color.main_color));
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, dp2px(getContext(), 20), mSelectedPaint);
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        int cx = x + mItemWidth / 2;

        // Scheme days start with white text. The kedaka branch below overrides it with the main
        // color.
        if (hasScheme) {
            mSelectTextPaint.setColor(0xffffffff);
            if (calendar.isCurrentDay()) {//是否是今天

                // Today with the "calendar_kedaka" scheme gets a 20dp outline ring and an icon in
                // the top-right corner.
                if ("calendar_kedaka".equals(calendar.getScheme())) {
                    //画一个圈
                    mSelectTextPaint.setColor(getResources().getColor(R.color.main_color));
                    mSelectedPaint.setStyle(Paint.Style.STROKE);
                    mSelectedPaint.setColor(getResources().getColor(R.color.main_color));
                    canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, dp2px(getContext(), 20), mSelectedPaint);

                    // Decodes the icon resource again on every draw of this cell.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_in_enable);
                    // The icon spans from 2/3 of the cell width to its right edge, and covers the
                    // top seventh of its height. For a 90×70 cell this is x+60..x+90 and y..y+10.
                    RectF target = new RectF(x + mItemWidth*2/3, y
                            , x + mItemWidth, (y + mItemHeight / 7));

                    canvas.drawBitmap(bitmap, null, target, mTextPaint);
                }
                // "今" replaces the number for today in either scheme branch. It is white unless
                // the kedaka branch above set the main color.
                canvas.drawText("今", cx, mTextBaseLine + y, mSelectTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y, mSelectTextPaint);
            }
        } else {


            // Today without a scheme: "今" in the main color plus the same 20dp outline ring.
            if (calendar.isCurrentDay()) {
                mSelectTextPaint.setColor(getResources().getColor(R.color.main_color));
                canvas.drawText("今", cx, mTextBaseLine + y, mSelectTextPaint);
                //画圈
                mSelectedPaint.setStyle(Paint.Style.STROKE);
                mSelectedPaint.setColor(getResources().getColor(R.color.main_color));
                canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, dp2px(getContext(), 20), mSelectedPaint);
            } else {
                // Today was handled above, so true here means a strictly past day, drawn black.
                // Future days are drawn grey.
                if (compareCalendar(calendar)) {
                    //已经过去的日期
                    mSelectTextPaint.setColor(0xff000000);
                    canvas.drawText(String.valueOf(calendar.getDay()), cx,
                            mTextBaseLine + y, mSelectTextPaint);
                } else {
                    //是还没有到的日期
                    mSelectTextPaint.setColor(Color.parseColor("#A9AEB5"));
                    canvas.drawText(String.valueOf(calendar.getDay()), cx,
                            mTextBaseLine + y, mSelectTextPaint);
                }
            }

        }
    }

    /**
     * Returns true without drawing, so a selected cell gets no highlight from this class.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        return true;
    }
}
