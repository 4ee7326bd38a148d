/*
 * Shows a bottom-sheet date picker with three scrolling lists: year from 2000 to the current year,
 * month 1–12 and day 1–31. The constructor builds the dialog and its content at once and scrolls
 * each list to the given date. Each list's scale listener records the centred value into yearText,
 * monthText or dayText and refreshes the title. On OK, the three texts are joined into a
 * yyyy-MM-dd string and checked with a strict SimpleDateFormat. The string goes to the listener
 * only if it parses; otherwise a toast is shown. Callers chain setOnDateSelectedListener and then
 * call show.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tormevex.base.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择对话框
 * <br>
 * 弹窗显示年、月、日期选择器，用户可以滚动选择日期
 */
public class DateSelectDialog {
    private static final String TAG = "DateSelectDialog";
    
    private Context context;
    private BottomSheetDialog dialog;
    
    /**
     * 选中的年份
     */
    private int year;
    /**
     * 选中的月份
     */
    private int month;
    /**
     * 选中的日期
     */
    private int day;
    
    /**
     * 年份容器
     */
    private DateAdapter yearAdapter;
    /**
     * 月份容器
     */
    private DateAdapter monthAdapter;
    /**
     * 日期容器
     */
    private DateAdapter dayAdapter;
    
    
    private TextView titleView;
    /**
     * Each text starts with its unit suffix from the constructor. It is replaced by the bare
     * number once that list's scale listener reports a centred item.
     */
    private String yearText;
    private String monthText;
    private String dayText;
    /**
     * 日期选择监听器
     */
    private OnDateSelectedListener listener;
    
    /**
     * The fields are assigned before setupDialog because createContentView reads year, month, day
     * and the three texts to position the lists and set the first title.
     */
    public DateSelectDialog(Context context, int year, int mounth, int day) {
        this.context = context;
        this.year = year;
        this.month = mounth;
        this.day = day;
        this.yearText = year + "年";
        this.monthText = mounth + "月";
        this.dayText = day + "日";
        setupDialog();
    }
    
    
    /**
     * 判断当前日期是否可解析合法
     *
     * @return true if valid
     */
    private boolean isDateValid() {
        // Example: texts "2023", "2" and "29" build "2023-02-29", which the strict parse rejects.
        String dateStr = buildDateString();
        return isDateParsable(dateStr);
    }
    
    private boolean isDateParsable(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            //设置lenient为false.
            //否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
            format.setLenient(false);
            // Any exception from parsing, including ParseException, makes the method return false
            // instead of throwing.
            format.parse(dateString);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    private View createContentView() {
        // Inflated with no parent; the dialog attaches it later in setupDialog.
        @SuppressLint("InflateParams") View layout = LayoutInflater.from(context).inflate(R.layout.dialog_date_select, null);
        titleView = layout.findViewById(R.id.title);
        titleView.setText(yearText + monthText + dayText);
        initButton(layout);
        RecyclerView rvYear = layout.findViewById(R.id.rvYear);
        RecyclerView rvMonth = layout.findViewById(R.id.rvMonth);
        RecyclerView rvDay = layout.findViewById(R.id.rvDay);
        // With nested scrolling off, scrolls in the three lists are not dispatched as nested
        // scrolls to the enclosing bottom sheet.
        rvYear.setNestedScrollingEnabled(false);
        rvMonth.setNestedScrollingEnabled(false);
        rvDay.setNestedScrollingEnabled(false);
        List<String> yearList = new ArrayList<>();
        List<String> monthList = new ArrayList<>();
        List<String> dayList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int maxYear = calendar.get(Calendar.YEAR);
        // Positions default to 0, so a year outside 2000 to the current year, or an out-of-range
        // month or day, leaves that list at its first item.
        int yearPos = 0;
        int monthPos = 0;
        int dayPos = 0;
        for (int i = 2000; i <= maxYear; i++) {
            yearList.add("" + i);
            if (i == year) {
                // Example: the list starts at "2000", so year 2015 sits at index 2015 - 2000 = 15.
                yearPos = i - 2000;
            }
        }
        for (int i = 1; i <= 12; i++) {
            monthList.add("" + i);
            if (i == month) {
                monthPos = i - 1;
            }
        }
        // The day list is always 1–31 whatever the month. Impossible dates such as 31 April are
        // caught only by isDateValid when OK is pressed.
        for (int i = 1; i <= 31; i++) {
            dayList.add("" + i);
            if (i == day) {
                dayPos = i - 1;
            }
        }
        
        
        ScaleLinearLayoutManager yearLayoutManager = new ScaleLinearLayoutManager(context);
        rvYear.setLayoutManager(yearLayoutManager);
        yearAdapter = new DateAdapter();
        rvYear.setAdapter(yearAdapter);
        yearAdapter.setItems(yearList);
        // The suffix passed here decides which of yearText, monthText or dayText the listener
        // updates. It is also the unit shown on the centred item.
        yearLayoutManager.setScaleListener(createScrollListener("年"));
    
        ScaleLinearLayoutManager monthLayoutManager = new ScaleLinearLayoutManager(context);
        rvMonth.setLayoutManager(monthLayoutManager);
        monthAdapter = new DateAdapter();
        rvMonth.setAdapter(monthAdapter);
        monthAdapter.setItems(monthList);
        monthLayoutManager.setScaleListener(createScrollListener("月"));
    
        ScaleLinearLayoutManager dayLayoutManager = new ScaleLinearLayoutManager(context);
        rvDay.setLayoutManager(dayLayoutManager);
        dayAdapter = new DateAdapter();
        rvDay.setAdapter(dayAdapter);
        dayAdapter.setItems(dayList);
        dayLayoutManager.setScaleListener(createScrollListener("日"));
        
        
        // Scrolling happens after the adapters have their items, so the target positions exist.
        rvYear.scrollToPosition(yearPos);
        rvMonth.scrollToPosition(monthPos);
        rvDay.scrollToPosition(dayPos);
        
        return layout;
    }
    
    /**
     * Returns a listener that treats an item whose scale exceeds 0.9 as the selected one. That
     * item gets the main colour and the unit suffix, its bare number is stored in the field chosen
     * by semant, and the title is refreshed. Items at a lower scale are greyed and lose the
     * suffix.
     */
    private ScaleLinearLayoutManager.ScaleListener createScrollListener(@NonNull final String semant) {
        return new ScaleLinearLayoutManager.ScaleListener() {
            @Override
            public void onScale(float scale, TextView currentView) {
                if (scale > 0.9f) {
                    currentView.setTextColor(currentView.getResources().getColor(R.color.main_color));
                    // With add true, applySuffix leaves text that already ends in the suffix
                    // unchanged, so repeated callbacks do not stack suffixes such as "5月月".
                    currentView.setText(applySuffix(currentView.getText().toString(), semant, true));
                    switch (semant) {
                        case "年":
                            // Reads the view text just given the suffix and strips it again, so
                            // the field gets "2024" rather than "2024年".
                            yearText = applySuffix(currentView.getText().toString(), semant, false);
                            break;
                        case "月":
                            monthText = applySuffix(currentView.getText().toString(), semant, false);
                            break;
                        case "日":
                            dayText = applySuffix(currentView.getText().toString(), semant, false);
                            break;
                    }
                    // updateTitle adds the units back, because the stored texts are bare numbers.
                    updateTitle();
                } else {
                    currentView.setTextColor(0xffb8b8b8);
                    currentView.setText(applySuffix(currentView.getText().toString(), semant, false));
                }
            }
        };
    }
    
    
    /**
     * Joins the texts as year-month-day and zero-pads a single-digit month or day. Example:
     * "2024", "3" and "5" give "2024-03-05". Integer.parseInt needs monthText and dayText to hold
     * only digits.
     */
    private String buildDateString() {
        StringBuilder builder = new StringBuilder();
        builder.append(yearText)
            .append("-");
        if (Integer.parseInt(monthText) < 10)
            builder.append("0");
        builder.append(monthText)
            .append("-");
        if (Integer.parseInt(dayText) < 10)
            builder.append("0");
        builder.append(dayText);
        
        return builder.toString();
    }
    
    private void setupDialog() {
        int SDK_INT = Build.VERSION.SDK_INT;
        // KITKAT and older use BottomSheetStyle; newer versions use BottomSheetStyleResize.
        if (SDK_INT <= Build.VERSION_CODES.KITKAT) {
            dialog = new BottomSheetDialog(context, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(context, R.style.BottomSheetStyleResize);
        }
        View contentView = createContentView();
        dialog.setContentView(contentView);
        // With hideable off, the sheet cannot be swiped away.
        BottomSheetBehavior behavor = dialog.getBehavior();
        behavor.setHideable(false);
        // The content view has a parent only after setContentView. That container's background is
        // cleared behind the inflated layout.
        ViewParent parent = contentView.getParent();
        ((ViewGroup) parent).setBackgroundResource(android.R.color.transparent);
    }
    
    private void initButton(View contentView) {
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid date keeps the dialog open with a toast. A valid one dismisses it
                // before the listener is called.
                if (isDateValid()) {
                    dismissDialog();
                    if (listener != null)
                        listener.onDateSelected(buildDateString());
                } else {
                    ToastUtils.show("日期不合法");
                }
            }
        });
    }
    
    
    private void updateTitle() {
        // The units are written here because the scale listener stores bare numbers. Example:
        // "2024", "3" and "5" give "2024年3月5日".
        titleView.setText(yearText + "年" + monthText + "月" + dayText + "日");
    }
    
    /**
     * Adds or removes a trailing unit. With add true, "5" becomes "5月" and "5月" stays as it is.
     * With add false, "5月" becomes "5" and "5" stays as it is.
     */
    private String applySuffix(String ori, String semant, boolean add) {
        if (ori.endsWith(semant)) {
            if (add) {
                return ori;
            }
            return ori.substring(0, ori.length() - semant.length());
        }
        if (add) {
            return ori + semant;
        }
        return ori;
    }
    
    public void dismissDialog() {
        dialog.dismiss();
    }
    
    public DateSelectDialog setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
        return this;
    }
    
    public void show() {
        dialog.show();
    }
    
    /**
     * Adapter for one column. Each row is a centred TextView, 50dp high, built in code rather than
     * from a layout file.
     */
    class DateAdapter extends RecyclerView.Adapter<DateViewHolder> {
        
        private List<String> items = new ArrayList<>();
        
        @NonNull
        @Override
        public DateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            TextView itemtv = new TextView(viewGroup.getContext());
            itemtv.setGravity(Gravity.CENTER);
            itemtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            itemtv.setTextColor(viewGroup.getResources().getColor(R.color.main_color));
            itemtv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50)));
            return new DateViewHolder(itemtv);
        }
        
        @Override
        public void onBindViewHolder(@NonNull DateViewHolder holder, int i) {
            holder.textView.setText(items.get(i));
        }
        
        public void setItems(List<String> items) {
            // Replaces the list reference and redraws every row.
            this.items = items;
            notifyDataSetChanged();
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The item view itself is the TextView, so the cast holds for every view DateAdapter creates.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        
        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
    
    
    /**
     * 日期选择监听器
     */
    public interface OnDateSelectedListener {
        /**
         * 当日期选择完毕后回调
         *
         * @param dateString yyyy-MM-dd格式的日期字符串
         */
        void onDateSelected(@NonNull String dateString);
    }
}
