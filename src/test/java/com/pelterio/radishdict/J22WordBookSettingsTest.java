/*
 * Changes the three word-book settings of a logged-in user with two books: auto-adding looked-up
 * words, the default book and the card display mode. Each choice goes through a second-level list,
 * and the back button returns to the main screen. Stored values are read only after the screen is
 * paused, stopped and destroyed, and a final pass shows that logged out, no book can be chosen.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J16WordBookTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBookSetting;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J22: the word-book settings: auto-add of looked-up words, the default book, the card display. */
@RunWith(RobolectricTestRunner.class)
public class J22WordBookSettingsTest {
  private User user;

  @Before
  public void logInWithTwoBooks() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("settings");
    Reply.await(l -> DictDataMan.getInstance().initWordBook(l));
    // A second book, so the default-book list has two rows.
    Reply.await(l -> DictDataMan.getInstance().createWordBook("旅行", l));
  }

  /**
   * The controller is returned, not the activity, so the test can end the screen's lifecycle
   * later.
   */
  private ActivityController<WordBookSettingActivity> open() {
    Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityLauncher.openWordBookSetting(tab);
    Intent next = shadowOf(tab).getNextStartedActivity();
    return Robolectric.buildActivity(WordBookSettingActivity.class, next).setup();
  }

  private static List<String> options(View screen) {
    shadowOf(Looper.getMainLooper()).idle();
    // Idling first lets the second-level list lay out its rows before their texts are read.
    return Screens.texts(screen.findViewById(R.id.rv_level2_setting));
  }

  private static void pick(View screen, int row) {
    ((RecyclerView) screen.findViewById(R.id.rv_level2_setting)).getChildAt(row).performClick();
    // Back leaves the second-level list and shows the main settings again, where the chosen value
    // is read.
    screen.findViewById(R.id.action_bar_back).performClick();
  }

  @Test
  public void settingsAreShownChangedAndKept() {
    ActivityController<WordBookSettingActivity> controller = open();
    View screen = controller.get().getWindow().getDecorView();
    assertEquals("完整展示", text(screen, R.id.tv_word_card_show_mode));

    // One tap toggles auto-add; the stored value is false afterwards.
    screen.findViewById(R.id.ll_auto_add_to_word_book).performClick();

    screen.findViewById(R.id.ll_set_up_moren_word_book).performClick();
    Async.waitFor(() -> options(screen).equals(List.of("默认生词本", "旅行")));
    // Row 1 is 旅行, the book created in setup.
    pick(screen, 1);
    assertEquals("旅行", text(screen, R.id.tv_word_book_name));

    screen.findViewById(R.id.ll_word_card_show_mode).performClick();
    assertEquals(List.of("隐藏释义", "完整展示"), options(screen));
    // Row 0, 隐藏释义, is stored as show mode 0.
    pick(screen, 0);
    assertEquals("隐藏释义", text(screen, R.id.tv_word_card_show_mode));

    // The checks after this line read the success toast, the settings and the default book only
    // once the screen has gone through pause, stop and destroy.
    controller.pause().stop().destroy();
    assertEquals("成功设置", ShadowToast.getTextOfLatestToast());
    WordBookSetting kept = WordBookSetting.newInstance();
    assertFalse(kept.isSearchAutoAddToMorenWordBook());
    assertEquals(0, kept.getWordReviewShowMode());
    assertEquals("旅行", DictDataMan.getInstance().loadDefaultWordBook("" + user.getUserId()).getWordBookName());

    // logged out, there is no book to choose
    UserDataMan.getUserDataMan().unLogin();
    // A new settings screen opened after logout.
    View again = open().get().getWindow().getDecorView();
    again.findViewById(R.id.ll_set_up_moren_word_book).performClick();
    // Choosing a default book without a login shows a toast.
    assertEquals("请登陆", ShadowToast.getTextOfLatestToast());
  }
}
