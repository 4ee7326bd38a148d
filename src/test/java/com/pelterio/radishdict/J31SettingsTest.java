/*
 * Drives the settings screen end to end under Robolectric: a newly logged-in user reaches it from
 * the mine page of the home screen, then the test checks the cache toast, the flags written by the
 * ad and playback toggles, the about page, the feedback and report sends, and the logout confirm.
 * No activity is launched for real; after each click the test takes the started intent from the
 * parent's shadow and builds the next screen by hand, so every click must come before its
 * getNextStartedActivity call.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.settings.FeedActivity;
import com.tormevex.settings.FeedToMeActivity;
import com.tormevex.settings.SettingActivity;
import com.tormevex.user.UserDataMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31: the settings screen: cache, personalised ads, playback, about, feedback and report, log out. */
@RunWith(RobolectricTestRunner.class)
public class J31SettingsTest {

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /**
   * Idles the main looper so a toast posted by the last click is shown, then reads its text from
   * the show_tv view inside the toast's own view; the checks that read plain toast text use
   * ShadowToast.getTextOfLatestToast instead.
   */
  private static String toast() {
    idleMainLooper();
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.show_tv)).getText().toString();
  }

  /** Writes a message on the feedback screen and sends it, a second after the last tap as a user would. */
  private static void send(FeedToMeActivity screen, String message) throws InterruptedException {
    ((EditText) screen.findViewById(app.ixdetec.R.id.feed_content)).setText(message);
    // A real wall-clock sleep, not looper time, so each send adds a second to the test's run time.
    Thread.sleep(1000);
    screen.findViewById(app.ixdetec.R.id.send_button).performClick();
    // The screen finishing is taken as the sign that the send went through; callers read the
    // resulting toast afterwards.
    Async.waitFor(screen::isFinishing);
  }

  @Test
  public void settingsKeptFeedbackAndReportSentAndTheUserLoggedOut() throws Exception {
    // Logs a new user in through the shared helper in J16WordBookTabTest, so the logout at the end
    // has a user to clear.
    J16WordBookTabTest.logInNewUser("j31");
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    home.findViewById(R.id.rl_tab_mine).performClick();
    idleMainLooper();
    // Page 3 of the pager is the mine page opened by the tab click; its view is kept and reused
    // later for the report button.
    View mine = ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(3).getView();
    mine.findViewById(R.id.settingItemBtn).performClick();
    // The intent comes from the home screen's shadow, so the settings click above must happen
    // first or there is no intent to build from.
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

    settings.findViewById(app.ixdetec.R.id.clear_cache).performClick();
    assertEquals("已清空缓存", toast());
    // One click on the check flips the stored flag from false to true.
    assertFalse(SuperDataMan.getPref("personal_ad_setting", false));
    settings.findViewById(app.ixdetec.R.id.personal_ad_check).performClick();
    assertTrue(SuperDataMan.getPref("personal_ad_setting", false));
    // background play needs play-on-exit: turning that off turns both off, background on turns both on
    settings.findViewById(app.ixdetec.R.id.play_close_toggle).performClick();
    // Reading with a default of true proves that false was actually stored; the checks after the
    // background click read with a default of false for the same reason.
    assertFalse(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true));
    assertFalse(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, true));
    settings.findViewById(app.ixdetec.R.id.play_background_toggle).performClick();
    assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, false));
    assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, false));

    View decor = settings.getWindow().getDecorView();
    // The about entry is found by its visible text in the settings window.
    Screens.withText(decor, "关于我们").performClick();
    FeedActivity about = Robolectric.buildActivity(FeedActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    assertEquals("萝卜词典", ((TextView) about.findViewById(app.ixdetec.R.id.app_name_text)).getText().toString());
    assertEquals("v1.0\n萝卜词典团队", ((TextView) about.findViewById(app.ixdetec.R.id.copyright_text)).getText().toString());
    // The about page also shows the logout view.
    assertEquals(View.VISIBLE, about.findViewById(app.ixdetec.R.id.logout).getVisibility());

    // feedback with nothing written is not sent
    settings.findViewById(app.ixdetec.R.id.feedback).performClick();
    FeedToMeActivity feedback = Robolectric.buildActivity(FeedToMeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    feedback.findViewById(app.ixdetec.R.id.send_button).performClick();
    assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());
    // The screen staying open shows the empty message was refused, unlike the two sends below,
    // which each end with the screen finishing.
    assertFalse(feedback.isFinishing());
    send(feedback, "希望增加更多例句");
    assertEquals("感谢反馈!", ShadowToast.getTextOfLatestToast());
    // The report button is on the mine page, not the settings screen, so its intent is read from
    // the home screen's shadow.
    mine.findViewById(R.id.reportBtn).performClick();
    // Report opens the same FeedToMeActivity class as feedback; only its title text tells the two
    // apart.
    FeedToMeActivity report = Robolectric.buildActivity(FeedToMeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    assertEquals("用户举报", ((TextView) report.findViewById(app.ixdetec.R.id.title_text)).getText().toString());
    send(report, "有一篇文章内容不当");
    assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

    settings.findViewById(app.ixdetec.R.id.logout_layout).performClick();
    // Logout asks first in a dialog, whose confirm button is found by text in the dialog's window.
    Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    idleMainLooper();
    assertNull(UserDataMan.getUserDataMan().getUser());
    assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
    // After a confirmed logout the settings screen finishes itself.
    assertTrue(settings.isFinishing());
  }
}
