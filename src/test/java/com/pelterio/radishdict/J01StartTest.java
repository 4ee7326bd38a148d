/*
 * Robolectric tests of the first screens. Launching MainActivity through the package's launch
 * intent shows AgreementTipDialog on a first run. Accepting stores isShowAgreement as false,
 * finishes MainActivity and starts Tabhome; the test then clicks Tabhome's four tabs one by one. A
 * second launch checks that the stored choice skips the dialog. Declining finishes MainActivity
 * with no next screen and leaves the preference unchanged, so the dialog appears again on the next
 * launch.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.ETApplication;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.AgreementTipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J01: the launcher start, the user agreement on first run, and the four tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class J01StartTest {

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  /** Starts the app the way the launcher does: the manifest's launch intent. */
  private MainActivity launch() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Pins the manifest: the launcher must resolve to MainActivity, or every later step would
    // exercise another screen.
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    // setup takes the activity through create, start and resume; idling the main looper then lets
    // queued main-thread work run, such as adding the dialog fragment.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  private static AgreementTipDialog agreement(MainActivity main) {
    // Null when no fragment was added under that tag; the later-start checks rely on this.
    return (AgreementTipDialog) main.getSupportFragmentManager().findFragmentByTag("AgreementTipDialog");
  }

  private static String text(Tabhome home, int id) {
    return ((TextView) home.findViewById(id)).getText().toString();
  }

  private static int color(Tabhome home, int id) {
    return ((TextView) home.findViewById(id)).getCurrentTextColor();
  }

  @Test
  public void firstStartAsksForAgreementThenOpensTheFourTabs() {
    Application app = RuntimeEnvironment.getApplication();
    // The test application must be the app's own XiaoYouApplication and the same object that
    // ETApplication.getInstance returns.
    assertTrue(app instanceof XiaoYouApplication);
    assertSame(app, ETApplication.getInstance());

    MainActivity main = launch();
    AgreementTipDialog dialog = agreement(main);
    assertTrue(dialog.getDialog().isShowing());
    TextView accept = dialog.getView().findViewById(com.tormevex.base.R.id.btn_commit);
    assertEquals("同意", accept.getText().toString());
    accept.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // The default is true, so this reads false only if accepting wrote the preference.
    assertFalse(SuperDataMan.getPref("isShowAgreement", true));
    assertTrue(main.isFinishing());
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(Tabhome.class.getName(), next.getComponent().getClassName());

    Tabhome home = Robolectric.buildActivity(Tabhome.class, next).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("词典", text(home, R.id.tv_tab_dict));
    assertEquals("翻译", text(home, R.id.tv_tab_trans));
    assertEquals("单词本", text(home, R.id.tv_tab_wordbook));
    assertEquals("我的", text(home, R.id.tv_tab_mine));
    FragmentListPagerAdapter pages = (FragmentListPagerAdapter) home.viewPager.getAdapter();
    assertEquals(4, pages.getCount());

    // The colour a selected tab label must have; every other label must differ from it.
    int selected = home.getResources().getColor(R.color.main_color);
    int[] tabs = {R.id.rl_tab_trans, R.id.rl_tab_wordbook, R.id.rl_tab_mine, R.id.rl_tab_dict};
    int[] labels = {R.id.tv_tab_trans, R.id.tv_tab_wordbook, R.id.tv_tab_mine, R.id.tv_tab_dict};
    Class<?>[] screens = {TranslationFragment.class, GlossaryFragment.class, SettingListFragment.class, DictFragment.class};
    // The clicks go trans, wordbook, mine, then dict, so each click changes the page; index[i] is
    // the pager position tab i must open, with dict at 0.
    int[] index = {1, 2, 3, 0};
    for (int i = 0; i < tabs.length; i++) {
      home.findViewById(tabs[i]).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(index[i], home.viewPager.getCurrentItem());
      assertEquals(selected, color(home, labels[i]));
      // pages.getItem gives the fragment at that position, so this checks which screen each tab
      // maps to.
      assertTrue(screens[i].isInstance(pages.getItem(index[i])));
      for (int other : labels) {
        if (other != labels[i]) assertTrue(color(home, other) != selected);
      }
    }

    // a later start goes straight home
    MainActivity again = launch();
    // On the later start the agreement fragment is not added at all, not merely hidden.
    assertNull(agreement(again));
    assertTrue(again.isFinishing());
    assertEquals(Tabhome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void declinedAgreementClosesTheAppAndAsksAgainNextTime() {
    MainActivity main = launch();
    TextView decline = agreement(main).getView().findViewById(com.tormevex.base.R.id.btn_cancel);
    assertEquals("不同意", decline.getText().toString());
    decline.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(main.isFinishing());
    // Declining must not start Tabhome or any other screen.
    assertNull(shadowOf(main).getNextStartedActivity());
    // Still true after declining, which is why the launch on the next line shows the dialog again.
    assertTrue(SuperDataMan.getPref("isShowAgreement", true));
    assertTrue(agreement(launch()).getDialog().isShowing());
  }
}
