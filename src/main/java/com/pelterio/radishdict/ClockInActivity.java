/*
 * Shows a study calendar with clock-in marks, progress toward a daily review target, and a bar
 * chart of words mastered per day. onCreate restores the saved "day_clock_complete" flag and binds
 * the views, listeners and chart. The first onResume then applies cached sign records and fetches
 * remote ones. It also loads mastered and unlearned words on a background thread, loads per-day
 * learn info for the range in the start and end date texts, and fills the progress bar. Calendar
 * days carry one of two scheme strings: "calendar_yidaka" for days with a counted sign record, and
 * "calendar_kedaka" for today once the review count reaches the target without a clock-in. Tapping
 * today and the clock-in buttons branches on these marks and on the flags dakaComplete, clockedIn
 * and clockInBusy, which the record loaders and doClockIn share.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.haibin.calendarview.CalendarView;
import com.pelterio.radishdict.data.LearnInfo;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CustomizeTipDialog;
import com.tormevex.base.view.TipDialog2;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import com.tormevex.user.data.SignRecordBean;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ClockInActivity extends ETActivity {

    /**
     * Guards onResume so the loading sequence runs only on the first resume, not again when the
     * user comes back from another screen.
     */
    private boolean firstResume = true;
    private CalendarView calendarView;
    private TextView dateText;
    private TextView reviewDaysText;
    private TextView graspNumText;
    private XAxis xAxis;

    private LinearLayout learnTargetLayout;
    private TextView curProgressText;
    private TextView totalProgressText;
    private TextView dakaCountText;
    private ProgressBar reviewProgressBar;

    private TextView reviewStartText;
    private TextView reviewEndText;

    private BarChart barChart;
    private View toDakaView;
    private TextView toDakaText;

    //已经签到的天数
    private int signedDays = 0;

    /**
     * Year and 1-based month (January is 1) of the month being viewed, set from the system clock
     * in initView and replaced on each month change; getDaysInMonth subtracts 1 itself.
     */
    private int currentYear;
    private int currentMonth;

    //今日是否已完成打卡（决定右上角按钮的状态）
    private boolean dakaComplete;
    //已经签到
    private boolean clockedIn;

    //正在打卡请求中
    private boolean clockInBusy;

    /**
     * Filled once by loadMasteredWords on the UI thread. masteredWords feeds the share screen and
     * the mastered count text; unlearnedWords is the pool showReviewDialog draws from.
     */
    private List<Word> masteredWords = new ArrayList<>();
    private List<Word> unlearnedWords = new ArrayList<>();

    //柱状图横坐标的标签
    private List<String> chartLabels = new ArrayList<>();

    /**
     * Must run after initView, because every listener here is attached to a view bound there.
     */
    private void initListener() {
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onMonthChange(int year, int month) {
                // Resets the review range to the whole newly shown month and reloads learn info,
                // so the chart follows the calendar; for February of a leap year the texts become
                // year.02.01 and year.02.29.
                currentYear = year;
                currentMonth = month;
                dateText.setText("学习日历" + year + "." + month);
                reviewStartText.setText(formatDateWithSeparator(currentYear,currentMonth, 1, "."));
                reviewEndText.setText(formatDateWithSeparator(currentYear, currentMonth, getDaysInMonth(currentYear,currentMonth), "."));
                loadLearnInfo();
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Only user taps on today's cell are handled; programmatic selections (isClick
                // false) and other days do nothing.
                if (isClick && calendar.isCurrentDay()) {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-calendar-today-click", BehaviourLogUtils.getValueMap().putValue("keyName", "日历界面-点击今天"));
                    //已打卡则提示，可打卡则打卡，否则弹出学习提示
                    if (calendar.hasScheme()) {
                        // A "calendar_yidaka" mark shows a toast and a "calendar_kedaka" mark
                        // triggers doClockIn; a scheme with any other value does nothing, and a
                        // day with no mark opens the review dialog.
                        String scheme = calendar.getScheme();
                        if("calendar_yidaka".equals(scheme)) {
                            ToastUtils.show("已经打过卡啦~");
                        }else if ("calendar_kedaka".equals(scheme)){
                            doClockIn();
                        }
                    }else {
                        showReviewDialog();
                    }
                }
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }
        });
        // Shared by the top-right view and the clock-in text. If today is done, it opens the share
        // screen with the review count, mastered count and signed days; if the review count has
        // reached the target, it clocks in; otherwise it offers quick review. The logged event
        // depends on which view id was clicked.
        View.OnClickListener toDakaClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dakaComplete) {
                    ActivityLauncher.openShareDaka(mInstance, DictDataMan.getInstance().getKeyWordReviewCount(),masteredWords.size(),signedDays);
                }else if (DictDataMan.getInstance().getKeyWordReviewCount() >= DictDataMan.getInstance().getWordReviewTargetCount()) {
                    doClockIn();
                }else {
                    showReviewDialog();
                }
                if (v.getId() == R.id.to_daka) {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-calendar-to-share", BehaviourLogUtils.getValueMap().putValue("keyName", "日历界面-右上角分享按钮被点击"));
                }else if (v.getId() == R.id.tv_to_daka) {
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-calendar-to-daka", BehaviourLogUtils.getValueMap().putValue("keyName", "日历界面-点击立即打卡按钮"));
                }
            }
        };
        toDakaView.setOnClickListener(toDakaClickListener);
        toDakaText.setOnClickListener(toDakaClickListener);

        learnTargetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTargetDialog();
            }
        });

        // Any date text that is clicked opens a picker seeded from that text's current value.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    showDatePicker((TextView) v);
                }
            }
        };
        reviewStartText.setOnClickListener(listener);
        reviewEndText.setOnClickListener(listener);
    }

    private void initView() {
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        dateText = (TextView) findViewById(R.id.tv_date);
        reviewDaysText = (TextView) findViewById(R.id.tv_review_days);
        graspNumText = (TextView) findViewById(R.id.tv_grasp_num);
        barChart = (BarChart) findViewById(R.id.barChart);

        toDakaView = findViewById(R.id.to_daka);
        toDakaText = (TextView) findViewById(R.id.tv_to_daka);
        learnTargetLayout = (LinearLayout) findViewById(R.id.ll_learn_target);
        curProgressText = (TextView) findViewById(R.id.tv_cur_progress);
        totalProgressText = (TextView) findViewById(R.id.tv_total_progress);
        dakaCountText = (TextView) findViewById(R.id.tv_daka_count);
        reviewProgressBar = (ProgressBar) findViewById(R.id.pb_review);

        reviewStartText = (TextView) findViewById(R.id.tv_review_time_start);
        reviewEndText = (TextView) findViewById(R.id.tv_review_time_end);

        // Calendar.MONTH is 0-based, so the +1 below yields the 1-based month that the calendar
        // widget and the date texts use.
        Calendar calendar_now = Calendar.getInstance();
        //获取当前的年
        int year_now = calendar_now.get(Calendar.YEAR);
        //获取当前的月
        int month_now = calendar_now.get(Calendar.MONTH)+1;
        // 初始显示的年份和月份
        currentYear = year_now;
        currentMonth = month_now;
        dateText.setText("学习日历" + year_now + "." + month_now);
        // The fixed lower bound matches the start date that loadSignRecords sends to
        // listUserSignRecord2. The upper bound is the last day of the current month, so the user
        // cannot page past it.
        calendarView.setRange(2019, 10, 1,
                year_now, month_now, getMaxDayOfCurrentMonth());/* 起始的年月日，结束的年月日*/

        //获取本月最大的天数
        int maxDayOfCurrentMonth = getDaysInMonth(currentYear, currentMonth);
        // The range texts use the "yyyy.MM.dd" form, because loadLearnInfo, showDatePicker and
        // isValidDateRange all parse them in that form.
        reviewStartText.setText(formatDateWithSeparator(currentYear, currentMonth, 1, "."));
        reviewEndText.setText(formatDateWithSeparator(currentYear, currentMonth, maxDayOfCurrentMonth, "."));

        // dakaComplete was already read from preferences in onCreate, so the button shows the
        // saved state before any record arrives.
        updateDakaButton();
    }

    /**
     * Sets the button text and background from dakaComplete. When not complete and the review
     * count has reached the target, it also marks today "calendar_kedaka". Today's date comes from
     * TimeUtil.getDate split on '-', and the code parses parts 0, 1 and 2 as year, month and day.
     */
    private void updateDakaButton() {
        if (dakaComplete) {
            toDakaText.setText("已完成打卡");
            toDakaText.setBackground(getResources().getDrawable(R.drawable.bg_clock_in_checked));
        }else {
            toDakaText.setText("立即打卡");
            toDakaText.setBackground(getResources().getDrawable(R.drawable.dict_followread_bg));
        }
        if (!dakaComplete && DictDataMan.getInstance().getKeyWordReviewCount() >= DictDataMan.getInstance().getWordReviewTargetCount()){
            String[] todayDateParts = TimeUtil.getDate(System.currentTimeMillis()).split("-");
            com.haibin.calendarview.Calendar calendarK = createCalendarItem(Integer.parseInt(todayDateParts[0]), Integer.parseInt(todayDateParts[1]), Integer.parseInt(todayDateParts[2]) ,"calendar_kedaka");
            calendarView.addSchemeDate(calendarK);//添加可打卡标记
        }
    }

    /**
     * Runs twice on the first resume, once with cached records and once with the remote list. Each
     * run replaces signedDays with its own count rather than adding to it, so the later, remote
     * result wins. Only a record dated today sets dakaComplete, clockedIn and the preference.
     */
    private void applySignRecords(List<SignRecordBean> arr){
        String currentDateStr = TimeUtil.getDate(System.currentTimeMillis());
        int totalSignedDays = 0;
        boolean todayCheckedIn = false;
        for (SignRecordBean signRecordBean:arr) {
            String[] parts = signRecordBean.getClockInDate().split("-");

            // Records of any other clock-in type are neither counted nor marked; for example,
            // types 1, 2 and 0 give signedDays 2.
            if (signRecordBean.getClockInType() == 1 || signRecordBean.getClockInType() == 2) {
                totalSignedDays ++;
                com.haibin.calendarview.Calendar calendar = createCalendarItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), "calendar_yidaka");
                calendarView.addSchemeDate(calendar);

                // An exact string match with TimeUtil.getDate output, so a record date only counts
                // as today when it is written in that same format, padding included.
                if (currentDateStr.equals(signRecordBean.getClockInDate())) {
                    dakaComplete = true;
                    SuperDataMan.savePref("day_clock_complete", true);
                    clockedIn = true;

                    updateDakaButton();
                    todayCheckedIn = true;
                }
            }
        }
        String[] parts = currentDateStr.split("-");

        //今日任务已完成而且当日未打卡，则显示可打卡标记
        if (!dakaComplete && DictDataMan.getInstance().getKeyWordReviewCount() >= DictDataMan.getInstance().getWordReviewTargetCount()){
            com.haibin.calendarview.Calendar calendar = createCalendarItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) ,"calendar_kedaka");
            calendarView.addSchemeDate(calendar);//添加可打卡标记
        }
        signedDays = totalSignedDays;
        reviewDaysText.setText("已坚持复习" + signedDays + "天");
        dakaCountText.setText(String.valueOf(signedDays));
        // With no record for today, a true flag left over from an earlier day is cleared in both
        // memory and preferences, and the button reverts to the clock-in state.
        if (!todayCheckedIn) {
            SuperDataMan.savePref("day_clock_complete", false);
            dakaComplete = false;
            updateDakaButton();
        }
    }

    /**
     * An empty or missing cache leaves the flag read from preferences in place until
     * loadSignRecords returns.
     */
    private void loadOldData() {
        UserDataMan userDataMan = UserDataMan.getUserDataMan();
        List<SignRecordBean> cache = userDataMan.loadSignRecordCache();
        if (cache != null && !cache.isEmpty()) {
            applySignRecords(cache);
        }
    }

    //打卡的天数等数据
    private void loadSignRecords() {
        // When offline, it only shows a toast, so the state applied from the cache stays on
        // screen.
        if (!AndroidUtils.isNetworkConnected(this)) {
            ToastUtils.show("网络连接失败");
            return;
        }
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            return;
        }
        UserDataMan userDataMan = UserDataMan.getUserDataMan();

        String currentDateStr = TimeUtil.getDate(System.currentTimeMillis());
        // The request covers from the calendar's fixed start to today. The callback checks
        // isFinishing before applySignRecords touches views, and onFail does nothing, so cached
        // results stay shown.
        userDataMan.listUserSignRecord2(user.getOpenId(), "2019-10-1", currentDateStr, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object target, Object data) {
                if (isFinishing()) {
                    return;
                }

                if (data instanceof List) {
                    List<SignRecordBean> arr1 = (List<SignRecordBean>) data;
                    applySignRecords(arr1);
                }
            }

            @Override
            public void onFail(Object target, String msg) {

            }
        });
    }

    //更新目标，实际复习单词数与总数
    private void updateProgress() {
        // The bar's max is the target and its progress is the count; a count above the target
        // shows a full bar because ProgressBar clamps progress to max.
        int wordReviewTargetCount = DictDataMan.getInstance().getWordReviewTargetCount();
        int keyWordReviewCount = DictDataMan.getInstance().getKeyWordReviewCount();
        curProgressText.setText("" + keyWordReviewCount);
        totalProgressText.setText("/" + wordReviewTargetCount + "个");
        reviewProgressBar.setMax(wordReviewTargetCount);
        reviewProgressBar.setProgress(keyWordReviewCount);
    }

    //加载用户的所有掌握的单词与未学习的单词
    private void loadMasteredWords() {
        // With no user, both word lists stay empty, so the quick review dialog later reports that
        // nothing is left to learn.
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            return;
        }
        // The database reads run on a background thread, and the list and text updates are posted
        // back to the UI thread.
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                // Starts from the user's own word list and appends words from every cached word
                // book whose getOnuserbook is 1. The null check comes first because comparing the
                // boxed value with 1 would throw on null.
                List<Word> words = DictQueryDbMan.getInstance().getAllWordsOfUser(user.getUserId() + "");
                List<WordBook> cach = DictDataMan.getInstance().loadCachedWordBooks(user.getUserId());
                for (WordBook wordBook : cach) {
                    if (wordBook.getOnuserbook() != null && wordBook.getOnuserbook() == 1) {
                        List<Word> tataWords = DictQueryDbMan.getInstance().getTataWords(user.getUserId(), wordBook.getId());
                        words.addAll(tataWords);
                    }
                }

                final List<Word> loadedMastered = new ArrayList<>();
                final List<Word> loadedUnlearned = new ArrayList<>();
                // A word with isunderstand 1 is mastered; otherwise a word with reviewLevel 0 is
                // unlearned; words in between fall in neither list. Duplicates across sources are
                // kept here and filtered by word text in showReviewDialog.
                for (Word word : words) {
                    if (word.getIsunderstand() == 1) {
                        loadedMastered.add(word);
                    }else if(word.getReviewLevel() == 0) {
                        loadedUnlearned.add(word);
                    }
                }

                // The shared lists are changed only on the UI thread, where the click handlers
                // that read them also run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        masteredWords.addAll(loadedMastered);
                        unlearnedWords.addAll(loadedUnlearned);
                        graspNumText.setText("共掌握" + masteredWords.size() + "个单词");
                    }
                });
            }
        });
    }

    //获取当前月份有多少天
    private int getDaysInMonth(int currentYear, int currentMonth) {
        // The day is set to 1 before the month so that a lenient calendar standing on, say, the
        // 31st does not roll into the next month when February is set. For February of a non-leap
        // year this returns 28.
        Calendar calendar = Calendar.getInstance();
        //月份时，0代表一月,月使用时要注意,就要减1。
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(calendar.YEAR,currentYear);
        calendar.set(calendar.MONTH,currentMonth-1);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    //获取当前月有几天
    public int getMaxDayOfCurrentMonth() {
        // 获取Calendar实例
        Calendar mycalendar = Calendar.getInstance();
        // 将mycalendar设置为1号
        mycalendar.set(Calendar.DAY_OF_MONTH, 1);
        // 日期回滚一天，roll 不改变月份，所以得到的是本月的最后一天
        mycalendar.roll(Calendar.DATE, -1);
        // 获取日期
        return mycalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Shown after a successful clock-in. Its share button opens the same share screen as the
     * top-right button, and the window is shifted up by 115 dp, converted to pixels.
     */
    private void showDakaOkDialog() {
        final CustomizeTipDialog dialog = CustomizeTipDialog.newInstance(R.layout.dialog_daka_ok);
        dialog.setCancelable(true);
        dialog.setInitViewAction(new CustomizeTipDialog.InitViewAction() {
            @Override
            public void init(View view) {
                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityLauncher.openShareDaka(mInstance, DictDataMan.getInstance().getKeyWordReviewCount(),masteredWords.size(),signedDays);
                    }
                });
            }
        });
        dialog.setInitAttributes(new CustomizeTipDialog.InitAttributes() {
            @Override
            public void init(WindowManager.LayoutParams attributes) {
                attributes.y = -DensityUtil.dip2px(mInstance, 115);
            }
        });
        dialog.show(getSupportFragmentManager(), "dakaOkDialog");
    }

    /**
     * Builds a calendar-widget day with a 1-based month and a scheme string; onCalendarSelect
     * matches that scheme when today is tapped.
     */
    private com.haibin.calendarview.Calendar createCalendarItem(int year, int month, int day, String scheme) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setScheme(scheme);
        return calendar;
    }

    //加载统计数据：每日掌握单词的数量
    private void loadLearnInfo() {
        // When offline, it returns before the chart's loading text is set, so the chart keeps what
        // it showed before.
        if (!AndroidUtils.isNetworkConnected(this)) {
            ToastUtils.show("网络连接失败");
            return;
        }
        barChart.setNoDataText("加载数据中...");

        // The dot-separated range texts are turned into dash form for the query.
        String dateStart = reviewStartText.getText().toString().replace('.', '-');
        String dateEnd = reviewEndText.getText().toString().replace('.', '-');
        DictDataMan.getInstance().listStudyInfo(dateStart, dateEnd, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object target, Object data) {
                // Only the first entry whose creation date equals today is used to reconcile the
                // remote mastered count with the local review count (hence the break). The full
                // list then feeds the chart.
                if (data instanceof List) {
                    List<LearnInfo> learnInfos = (List<LearnInfo>) data;
                    String todayStr = TimeUtil.getDate(System.currentTimeMillis());
                    for (LearnInfo info : learnInfos) {
                        if (!todayStr.equals(TimeUtil.getDate(info.getCreateDate()))) {
                            continue;
                        }
                        int keyWordReviewCount = DictDataMan.getInstance().getKeyWordReviewCount();
                        int masterWordNum = info.getMasterWordNum();

                        //1.远程的今日掌握记录小于本地的今日掌握数
                        //1.1 更新远程的今日掌握记录
                        //1.2 更新该条记录的今日掌握数
                        //更新之后，两个数值应该是相等的
                        if (masterWordNum < keyWordReviewCount) {
                            // Remote count lower: the difference is sent to the server and the
                            // entry is set to the local value. For example, remote 3 and local 8
                            // send 5 and the chart shows 8; the save result is ignored.
                            DictDataMan.getInstance().saveMasterWordNum(keyWordReviewCount - masterWordNum, new HttpModuleHandleListener() {
                                @Override
                                public void onComplete(Object target, Object data) {

                                }

                                @Override
                                public void onFail(Object target, String msg) {

                                }
                            });
                            //不更新的话，新构造进度会不正确
                            info.setMasterWordNum(keyWordReviewCount);
                        }
                        //2.远程的今日掌握记录不小于本地的今日掌握数
                        //2.1 更新本地数据为远程的数据
                        else {
                            // Remote count not lower: the local count grows by the difference, so
                            // it ends up equal to the remote count. For example, local 8 and
                            // remote 12 add 4, and equal counts add 0. Only the progress text and
                            // bar position are refreshed, not the target.
                            DictDataMan.getInstance().addKeyWordReviewCount(masterWordNum - keyWordReviewCount);
                            curProgressText.setText(String.valueOf(info.getMasterWordNum()));
                            reviewProgressBar.setProgress(info.getMasterWordNum());
                        }
                        break;
                    }
                    // This check comes after the reconciliation, so a closing activity still saves
                    // the counts and skips only the chart.
                    if (isFinishing()) {
                        return;
                    }
                    updateChart(learnInfos);
                }
            }

            @Override
            public void onFail(Object target, String msg) {

            }
        });
    }

    //按日刷新柱状图，掌握数为0的日期不显示
    public void updateChart(List<LearnInfo> infos) {
        // Days with a mastered count of 0 get no bar. Each kept bar's x value is the number of
        // labels before it, so x and the label index stay equal for the axis formatter. A label is
        // everything after the first '-' of the formatted date, which drops the year part.
        chartLabels.clear();
        List<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < infos.size(); i++) {
            LearnInfo info = infos.get(i);
            if (info.getMasterWordNum() == 0) {
                continue;
            }
            yVals1.add(new BarEntry(chartLabels.size(), (float)info.getMasterWordNum()));
            String s = TimeUtil.getDate(info.getCreateDate());
            chartLabels.add(s.substring(s.indexOf("-") + 1));
        }

        // If no day has a count, the old data is cleared and a "no records" message is shown
        // instead.
        if(chartLabels.isEmpty()) {
            barChart.clear();
            barChart.setNoDataText("该月无记录");
            return;
        }

        // Pads the chart to five slots with zero-height bars and empty labels, continuing the x
        // values; for example, two real bars at 0 and 1 get padding at 2, 3 and 4.
        if (chartLabels.size() < 5) {
            for (int i = chartLabels.size(); i < 5; i++) {
                yVals1.add(new BarEntry(chartLabels.size(), 0));
                chartLabels.add("");
            }
        }

        float groupSpace = 0.f;
        float barSpace = 1.f;

        // The horizontal zoom factor is the slot count divided by five, so about five slots fit on
        // screen and the rest are reached by dragging; for example, 10 slots give 2.
        float gonggbei = chartLabels.size() / 5.f;
        barChart.zoom(groupSpace, barSpace, 0f, 0f);
        barChart.zoom(gonggbei, barSpace, 0f, 0f);

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "每日复习单词数");
        set1.setColor(0xFF399EE6);
        set1.setDrawValues(false);
        set1.setHighlightEnabled(false);
        // Each bar takes 0.2 of one x unit, leaving wide gaps between days.
        BarData data = new BarData(set1);
        data.setBarWidth(0.2f);
        // Clearing first ensures the previous range's entries do not stay in the chart next to the
        // new data.
        barChart.clear();

        barChart.setData(data);
    }

    /**
     * Must run after initView. Scaling is turned off but dragging stays on, so the zoomed chart
     * can only be scrolled sideways.
     */
    private void setupChart() {
        barChart.setScaleEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setPinchZoom(true);
        barChart.getDescription().setEnabled(false);
        //不绘制柱子阴影
        barChart.setDrawBarShadow(false);
        //没有数据时的显示文字
        barChart.setNoDataText("加载数据中...");
        //没有数据时的文字颜色
        barChart.setNoDataTextColor(getResources().getColor(R.color.main_color));
        //隐藏图例
        barChart.getLegend().setEnabled(false);

        //纵坐标的配置
        YAxis leftAxis = barChart.getAxisLeft();
        //保持从0开始
        leftAxis.setAxisMinimum(0f);
        //设置纵坐标的标签个数
        leftAxis.setLabelCount(6);
        //不绘制
        leftAxis.setDrawGridLines(false);
        //不绘制刻度
        leftAxis.setDrawAxisLine(false);

        //隐藏右侧纵坐标轴
        barChart.getAxisRight().setEnabled(false);

        // The x axis starts at -1 to leave an empty slot before the first bar, and the formatter
        // returns an empty label for it.
        xAxis = barChart.getXAxis();
        //底部显示横坐标轴的标签
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //不绘制
        xAxis.setDrawGridLines(false);
        //左边偏移量
        xAxis.setAxisMinimum(-1.f);
        xAxis.setLabelCount(5);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The float value is cast to an index into chartLabels, which updateChart keeps in
                // step with the bar x values; values outside the list get an empty label.
                if (value == -1) {
                    return "";
                }
                if (chartLabels == null) {
                    return "";
                }
                if ((int)value >= chartLabels.size()) {
                    return "";
                }
                return chartLabels.get((int)value);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(View.inflate(this, R.layout.activity_clock_in_calendar, null));

        //始终隐藏软键盘
        Window wind = this.getWindow();
        wind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        com.githang.statusbar.StatusBarCompat.setDarkMode(this);

        // Read before initView, because initView calls updateDakaButton, which depends on this
        // flag. initView then has to come before initListener and setupChart, which use the views
        // it binds.
        dakaComplete = SuperDataMan.getPref("day_clock_complete", false);
        initView();
        initListener();
        setupChart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached records are applied first so the calendar fills at once, and the remote sign
        // records and learn info override them when their callbacks arrive. updateProgress runs
        // synchronously with the local counts, and loadLearnInfo may adjust the text and bar
        // later.
        if (firstResume) {
            firstResume = false;

            //以缓存信息为主
            loadOldData();

            //完善签到记录信息
            loadSignRecords();

            //统计-掌握单词
            loadMasteredWords();

            //统计-日统计
            loadLearnInfo();

            //我的计划
            updateProgress();
        }
    }

    /**
     * Pairs the proposed date with the other range end, depending on which text is being edited.
     * An unrecognized view id leaves empty strings, which fail to parse and yield false, as does
     * any other parse error. Equal start and end dates are accepted.
     */
    private boolean isValidDateRange(TextView view, String newDateStr) {
        String startStr = "";
        String endStr = "";

        switch (view.getId()) {
            case R.id.tv_review_time_start:
                endStr = reviewEndText.getText().toString();
                startStr = newDateStr;
                break;
            case R.id.tv_review_time_end:
                endStr = newDateStr;
                startStr = reviewStartText.getText().toString();
                break;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        try {
            Date startDate = simpleDateFormat.parse(startStr);
            Date endDate = simpleDateFormat.parse(endStr);
            if (startDate.getTime() <= endDate.getTime()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shorthand for the dot-separated form used by the range texts.
     */
    private String formatDate(int year, int month, int day) {
        return formatDateWithSeparator(year, month, day, ".");
    }
    /**
     * Month and day are zero-padded below 10, so (year, 3, 7, ".") gives year.03.07, which matches
     * the "yyyy.MM.dd" pattern used for parsing.
     */
    private String formatDateWithSeparator(int year, int month, int day, String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append(separator);
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month);
        builder.append(separator);
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day);
        return builder.toString();
    }

    /**
     * The split uses an escaped dot because String.split takes a regular expression. The text must
     * have three numeric parts, otherwise parseInt throws.
     */
    private void showDatePicker(final TextView view) {
        String dateStart = view.getText().toString();
        String[] dateParts = dateStart.split("\\.");
        DateSelectDialog dialog = new DateSelectDialog(this, Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
        dialog.setOnDateSelectedListener(new DateSelectDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                // The picker returns a dash-separated date, which is converted to dots before
                // validation so that it matches the texts and the parse pattern.
                date = date.replace('-', '.');
                if (isValidDateRange(view, date)) {
                    view.setText(date);
                    switch (view.getId()) {
                        case R.id.tv_review_time_start:
                        case R.id.tv_review_time_end:
                            loadLearnInfo();
                            break;
                    }
                } else {
                    // For an invalid range, the text keeps its old value and no reload happens.
                    ToastUtils.show("开始日期应小于结束日期");
                }
            }
        });
        dialog.show();
    }

    /**
     * After a new target is picked, only the progress text and bar are refreshed through
     * updateProgress.
     */
    private void showTargetDialog() {
        new WordNumSettingDialog(this).setSelectListener(new WordNumSettingDialog.WordNumSelectListener() {
            @Override
            public void onWordNumSelected(int num) {
                updateProgress();
            }
        }).show();
    }

    /**
     * The checks run in order: a request already in flight, already clocked in today, then not
     * logged in, which opens the login screen. clockInBusy is set before the request and cleared
     * in both callbacks, so repeated taps send only one request.
     */
    private void doClockIn() {
        if (clockInBusy) {
            ToastUtils.show("正在打卡，请稍等");
            return;
        }

        if (clockedIn) {
            ToastUtils.show("你已经打卡~");
            return;
        }

        if (!UserDataMan.getUserDataMan().isLogin()) {
            ToastUtils.show("请登陆");
            UserForwardHelper.toThirdLoginActivity(this);
            return;
        }
        clockInBusy = true;
        User user = UserDataMan.getUserDataMan().getUser();
        UserDataMan.getUserDataMan().setClockIn(user.getOpenId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object target, Object data) {
                // The flags are updated before the isFinishing check, so they stay consistent even
                // when the activity is closing.
                clockInBusy = false;
                clockedIn = true;

                if (isFinishing()) {
                    return;
                }
                // On success, today is marked as signed and signedDays is increased locally
                // instead of fetching the records again. Calling updateDakaButton with
                // dakaComplete true adds no "can clock in" mark.
                String[] parts = TimeUtil.getDate(System.currentTimeMillis()).split("-");
                com.haibin.calendarview.Calendar calendar = createCalendarItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) ,"calendar_yidaka");
                calendarView.addSchemeDate(calendar);

                showDakaOkDialog();
                signedDays ++;
                reviewDaysText.setText("已坚持复习" + signedDays + "天");
                dakaCountText.setText(String.valueOf(signedDays));

                dakaComplete = true;
                SuperDataMan.savePref("day_clock_complete", true);
                updateDakaButton();
            }

            @Override
            public void onFail(Object target, String msg) {
                clockInBusy = false;

                if (isFinishing()) {
                    return;
                }
                ToastUtils.show("打卡失败，请重试");

            }
        });
    }

    /**
     * Offers a quick review when today's target is not met. Confirming picks up to the target
     * count of random unlearned words, opens the review screen with them and finishes this
     * activity.
     */
    private void showReviewDialog() {
        TipDialog2 dialog = new TipDialog2();
        dialog.setImageResId(R.drawable.dialog_image);
        dialog.setOkBtnContent("快速学习");
        dialog.setCancelContent("取消");
        dialog.setTitleContent("进入生词学习");
        dialog.setSubTitleContent("你还没有完成今天的任务，快去完成今天的任务吧~");
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (unlearnedWords.isEmpty()) {
                    ToastUtils.show("你已经没有待学习的单词啦，快去添加学习吧~");
                    return;
                }
                // Drawing from a copy means each pick is removed, so no list entry is chosen
                // twice, while the set skips entries whose word text was already taken. The loop
                // stops at the target or when the copy runs out; for example, a target of 10 with
                // 4 distinct words yields 4.
                List<Word> cacheData = new ArrayList<>(unlearnedWords);
                List<Word> typeWords = new ArrayList<>();
                Set<String> hasAddWords = new HashSet<>();
                Random random = new Random(System.currentTimeMillis());
                int wordReviewTargetCount = DictDataMan.getInstance().getWordReviewTargetCount();
                while (typeWords.size() < wordReviewTargetCount && !cacheData.isEmpty()){
                    int randomInt = random.nextInt(cacheData.size());
                    Word remove = cacheData.remove(randomInt);
                    String word = remove.getWord();
                    if (hasAddWords.contains(word)) {
                        continue;
                    }
                    hasAddWords.add(word);
                    typeWords.add(remove);
                }

                ActivityLauncher.openWordReview(ClockInActivity.this, typeWords, 0);

                BehaviourLogUtils.sendBehaviourLog(mInstance, "-calendar-quick-review-click", BehaviourLogUtils.getValueMap().putValue("keyName", "日历界面-点击快速学习"));
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "daka");
    }
}
