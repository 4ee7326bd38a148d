/*
 * Checks the mine tab of Tabhome: its logged-out labels and login redirects, the profile after
 * registering, and choosing a target with its countdown line. It also checks the Intents started
 * by the market, feedback and report rows, and that the share button shows a pop-up. The @Before
 * method builds Tabhome, switches to the mine tab and keeps the view of the pager's fourth
 * fragment; text and tap read from that view. home.pause().resume() after logging in or saving a
 * target lets the tab refresh before its labels are read.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.settings.FeedToMeActivity;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.UserRegistration;
import com.tormevex.user.UserEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J30: the mine tab: profile, my target with its exam countdown, share, rate, feedback and report. */
@RunWith(RobolectricTestRunner.class)
public class J30MineTabTest {
  /**
   * The controller is kept so the tab can be paused and resumed to refresh it.
   */
  private ActivityController<Tabhome> home;
  private View mine;

  @Before
  public void openMineTab() throws Exception {
    StubServer.ensureStarted();
    home = Robolectric.buildActivity(Tabhome.class).setup();
    home.get().findViewById(R.id.rl_tab_mine).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Index 3 of the pager adapter is the mine fragment, and its view is read through the
    // activity's viewPager field.
    mine = ((FragmentListPagerAdapter) home.get().viewPager.getAdapter()).getItem(3).getView();
  }

  private String text(int id) {
    return ((TextView) mine.findViewById(id)).getText().toString();
  }

  private Intent tap(int id) {
    mine.findViewById(id).performClick();
    // Returns the Intent the tap started, or null if nothing was started.
    return shadowOf(home.get()).getNextStartedActivity();
  }

  /** Picks a target on the target screen the row opens, saves it and comes back to the tab. */
  private void chooseTarget(String target) {
    MyTargetActivity screen = Robolectric.buildActivity(MyTargetActivity.class, tap(R.id.rlMyTarget)).setup().get();
    RecyclerView grid = screen.findViewById(R.id.rvTarget);
    // Measured and laid out at a fixed 480x800, so the RecyclerView binds child views and
    // Screens.withText can find the target.
    grid.measure(0, 0);
    grid.layout(0, 0, 480, 800);
    Screens.withText(grid, target).performClick();
    screen.findViewById(R.id.okBtn).performClick();
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    // Saving closes the target screen.
    assertTrue(screen.isFinishing());
    home.pause().resume();
  }

  private static int days(String line, String prefix) {
    assertTrue(line, line.startsWith(prefix) && line.endsWith("天"));
    // The number sits between the prefix and the final "天"; for example, prefix + "120天" gives
    // 120.
    int days = Integer.parseInt(line.substring(prefix.length(), line.length() - 1));
    // 0 to 366 holds whatever the date, so the check does not depend on the day it runs.
    assertTrue(line, days >= 0 && days <= 366);
    return days;
  }

  @Test
  public void profileTargetCountdownAndTheEntriesOfTheMineTab() {
    assertEquals("登录/注册", text(R.id.settings_nickname_label));
    assertEquals("请选择", text(R.id.tvMyTarget));
    Intent login = tap(R.id.woSettingBtn);
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // The login screen is told which screen sent it through "originTag".
    assertEquals("SettingListFragment-zhuye", login.getStringExtra("originTag"));
    // a target is kept per user: logged out, the row asks to log in first
    assertEquals(LoginActivity.class.getName(), tap(R.id.rlMyTarget).getComponent().getClassName());
    assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

    UserRegistration.register("13630300001", "小萝卜", "secret1");
    home.pause().resume();
    assertEquals("小萝卜", text(R.id.settings_nickname_label));
    assertEquals(UserEditActivity.class.getName(), tap(R.id.woSettingBtn).getComponent().getClassName());

    chooseTarget("四级");
    assertEquals("四级", text(R.id.tvMyTarget));
    // Each target has its own countdown prefix, checked only for its form and range.
    days(text(R.id.settings_daily_sentence), "距离四级还有");
    chooseTarget("高中");
    assertEquals("高中", text(R.id.tvMyTarget));
    days(text(R.id.settings_daily_sentence), "距离高考还有");

    mine.findViewById(R.id.shareBtn).performClick();
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    Intent market = tap(R.id.marketBtn);
    // The market row opens the app's store page by package id.
    assertEquals("market://details?id=com.pelterio.radishdict", market.getDataString());
    Intent feedback = tap(R.id.feedBtn);
    assertEquals(FeedToMeActivity.class.getName(), feedback.getComponent().getClassName());
    assertEquals(0, feedback.getIntExtra("type", -1));
    // Feedback and report are told apart by the "type" extra: 0 for feedback, 1 for report.
    assertEquals(1, tap(R.id.reportBtn).getIntExtra("type", -1));
  }
}
