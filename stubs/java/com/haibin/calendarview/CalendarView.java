// Stand-in for com.haibin.calendarview.CalendarView (huanghaibin CalendarView library): shows the
// current month with the MonthView class named by the layout's month_view attribute, keeps the
// scheme marks the app adds, reports the picked day and the month reached by a swipe, and keeps
// both inside the range the app sets.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {
    int year;
    int month;
    private int minKey = 0;
    private int maxKey = Integer.MAX_VALUE;
    private final Map<Integer, Calendar> schemes = new HashMap<>();
    /**
     * Starts empty, so no day is picked until a tap; in the library's default select mode the
     * current day starts picked.
     */
    private Calendar selected;
    private final MonthView monthView;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener calendarSelectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String monthViewClass = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                monthViewClass = attrs.getAttributeValue(i);
            }
        }
        try {
            monthView = monthViewClass == null ? new MonthView(context)
                    : (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("month_view " + monthViewClass, e);
        }
        monthView.calendarView = this;
        addView(monthView);
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        monthView.invalidate();
    }

    public void addSchemeDate(Calendar calendar) {
        schemes.put(calendar.key(), calendar);
        monthView.invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        calendarSelectListener = listener;
    }

    Calendar dayOf(int day) {
        Calendar calendar = schemes.get(year * 10000 + month * 100 + day);
        if (calendar == null) {
            calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(day);
        }
        return calendar;
    }

    boolean isSelected(Calendar calendar) {
        return selected != null && selected.key() == calendar.key();
    }

    void pick(Calendar calendar) {
        if (calendar.key() < minKey || calendar.key() > maxKey) {
            if (calendarSelectListener != null) calendarSelectListener.onCalendarOutOfRange(calendar);
            return;
        }
        selected = calendar;
        monthView.invalidate();
        if (calendarSelectListener != null) calendarSelectListener.onCalendarSelect(calendar, true);
    }

    void moveMonth(int delta) {
        int m = year * 12 + month - 1 + delta;
        int newYear = m / 12;
        int newMonth = m % 12 + 1;
        int key = newYear * 10000 + newMonth * 100;
        if (key + 31 < minKey || key + 1 > maxKey) {
            return;
        }
        year = newYear;
        month = newMonth;
        monthView.invalidate();
        // Only the month change is reported; in the library's default select mode, paging also
        // picks a day of the new month and reports it through onCalendarSelect with isClick false.
        if (monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
