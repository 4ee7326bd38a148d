/*
 * Drives the clock-in calendar for a user with one word to learn against a daily target. Below the
 * target, a tap offers a quick review and hands the word to the review screen. After the target is
 * lowered and enough reviews are counted, clocking in succeeds, and a further tap opens the share
 * card with the counts as extras. A later visit checks the bar chart, the update pushed to the
 * server, the day staying clocked in and the refusal of an end date before the start. The share
 * card, built last from the saved intent, writes its image to external storage.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J16WordBookTabTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.pelterio.radishdict.data.LearnInfo;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.view.WheelView;
import com.tormevex.user.User;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J23: the clock-in calendar: progress, the quick-review offer, clocking in, the chart, the share card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class J23ClockInTest {
  private User user;

  @Before
  public void logInWithAWordToLearn() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("clock");
    int book = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    Reply.await(l -> DictDataMan.getInstance().addWordToBook(word("pear", "n. 梨"), book, l));
    // Sync the book into the local tables, which is where the calendar and the quick review read
    // the words from.
    J16WordBookTabTest.syncTables(user);
  }

  /** Opened from the word-book tab's calendar, the way the app does. */
  private ClockInActivity open() {
    Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityLauncher.openClockIn(tab);
    Intent next = shadowOf(tab).getNextStartedActivity();
    return Robolectric.buildActivity(ClockInActivity.class, next).setup().get();
  }

  /**
   * Reads a view's text in the activity's window through the shared helper.
   */
  private static String text(Activity a, int id) {
    return text(a.getWindow().getDecorView(), id);
  }

  private static String text(View v, int id) {
    return J16WordBookTabTest.text(v, id);
  }

  private static DialogFragment dialog(Activity a, String tag) {
    shadowOf(Looper.getMainLooper()).idle();
    // Dialog fragments are committed on the main looper, so it is idled before the lookup by tag.
    return (DialogFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
  }

  @Test
  public void clockInOnceTheTargetIsReachedThenShareTheCard() throws Exception {
    ClockInActivity calendar = open();
    // The target starts at 20 and nothing has been reviewed yet, so the button offers to clock in
    // now.
    Async.waitFor(() -> "共掌握0个单词".equals(text(calendar, R.id.tv_grasp_num)));
    assertEquals("0", text(calendar, R.id.tv_cur_progress));
    assertEquals("/20个", text(calendar, R.id.tv_total_progress));
    assertEquals("立即打卡", text(calendar, R.id.tv_to_daka));

    // not there yet: the calendar offers a quick review of the words still to learn
    calendar.findViewById(R.id.tv_to_daka).performClick();
    // Below the target, the tap shows the dialog tagged daka, not a clock-in.
    DialogFragment offer = dialog(calendar, "daka");
    assertTrue(Screens.texts(offer.getView()).contains("你还没有完成今天的任务，快去完成今天的任务吧~"));
    View quick = Screens.withText(offer.getView(), "快速学习");
    J16WordBookTabTest.nextTap();
    quick.performClick();
    assertEquals(WordReviewActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    // Quick learn stores the words to review in ActivityLauncher.reviewWords; pear, the only word,
    // comes first.
    assertEquals("pear", ActivityLauncher.reviewWords.get(0).getWord());

    // a lower target, reached by today's reviews
    ClockInActivity again = open();
    again.findViewById(R.id.ll_learn_target).performClick();
    View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.num_list).getRootView();
    ((WheelView) sheet.findViewById(R.id.num_list)).setSeletion(0);
    sheet.findViewById(R.id.ok).performClick();
    assertEquals("/10个", text(again, R.id.tv_total_progress));
    // ten words reviewed today; the server heard of six of them
    DictDataMan.getInstance().addKeyWordReviewCount(10);
    Reply.await(l -> DictDataMan.getInstance().saveMasterWordNum(6, l));

    // With 10 reviews against a target of 10, this tap clocks in and shows the dialog tagged
    // dakaOkDialog.
    again.findViewById(R.id.tv_to_daka).performClick();
    Async.waitFor(() -> dialog(again, "dakaOkDialog") != null);
    assertEquals("已完成打卡", text(again, R.id.tv_to_daka));
    assertEquals("已坚持复习1天", text(again, R.id.tv_review_days));
    // Once clocked in, the same button opens the share screen instead.
    again.findViewById(R.id.tv_to_daka).performClick();
    Intent share = shadowOf(again).getNextStartedActivity();
    assertEquals(ShareDakaActivity.class.getName(), share.getComponent().getClassName());
    assertEquals(10, share.getIntExtra("reviewCount", 0));
    // The share intent carries today's review count (10) and the number of clock-in days (1).
    assertEquals(1, share.getIntExtra("dakaCount", 0));

    // the chart shows today's reviewed words, and the server is told of the four it missed
    ClockInActivity later = open();
    Async.waitFor(() -> ((BarChart) later.findViewById(R.id.barChart)).getData() != null);
    // The first bar holds today's 10 reviewed words.
    assertEquals(10f, ((BarChart) later.findViewById(R.id.barChart)).getData().getDataSets().get(0).getEntries().get(0).getY(), 0);
    String today = com.tormevex.base.util.TimeUtil.getDate(System.currentTimeMillis());
    // The server's count for today rises from 6 to 10 once the calendar reports the difference;
    // the test polls until it does.
    Async.waitFor(() -> ((List<LearnInfo>) Reply.await(l -> DictDataMan.getInstance().listStudyInfo(today, today, l)).result)
        .get(0).getMasterWordNum() == 10);
    // the app's own month view draws the days
    android.view.ViewGroup days = later.findViewById(R.id.calendarView);
    assertTrue(days.getChildAt(0) instanceof com.pelterio.radishdict.data.ClockMonthView);
    // the server's record of today matches today's date: the day stays clocked in
    Async.waitFor(() -> "已完成打卡".equals(text(later, R.id.tv_to_daka)) && "已坚持复习1天".equals(text(later, R.id.tv_review_days)));
    // an end before the start is refused: the end's year wheel moved back one year
    later.findViewById(R.id.tv_review_time_end).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    View dates = ShadowDialog.getLatestDialog().findViewById(R.id.rvYear).getRootView();
    String end = text(later, R.id.tv_review_time_end);
    String[] ymd = end.split("\\.");
    // The end label is year.month.day; splitting on dots and parseInt drop leading zeros, so a
    // month shown as 03 appears as 3月 in the dialog title.
    assertEquals(ymd[0] + "年" + Integer.parseInt(ymd[1]) + "月" + Integer.parseInt(ymd[2]) + "日", text(dates, R.id.title));
    RecyclerView years = dates.findViewById(R.id.rvYear);
    // Scrolling up by one row's height moves the year wheel to the previous year.
    years.scrollBy(0, -years.getChildAt(0).getHeight());
    // The relayout and idle let the wheel settle, so the title reflects the new year.
    years.requestLayout();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(text(dates, R.id.title).startsWith((Integer.parseInt(ymd[0]) - 1) + "年"));
    dates.findViewById(R.id.ok).performClick();
    assertEquals("开始日期应小于结束日期", ShadowToast.getTextOfLatestToast());
    // The refused choice leaves the end date label unchanged.
    assertEquals(end, text(later, R.id.tv_review_time_end));

    // The share card is built from the intent saved earlier, so it gets the same counts.
    ShareDakaActivity card = Robolectric.buildActivity(ShareDakaActivity.class, share).setup().get();
    Async.waitFor(() -> !text(card, R.id.english).isEmpty());
    assertEquals("10", text(card, R.id.cur_review_count));
    card.findViewById(R.id.to_share).performClick();
    Async.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx) != null);
    // Sharing first writes the card image to this file under external storage; a non-empty file
    // shows it was saved.
    File image = new File(Environment.getExternalStorageDirectory(), "radishdict/data/img/radishdict_daka_img.jpg");
    assertTrue(image.length() > 0);
  }
}
