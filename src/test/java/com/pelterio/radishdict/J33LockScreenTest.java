/*
 * Tests lock-screen words: an account with one collected word and an added book is registered and
 * logged out, then logged in again from the setting screen, after which the test picks word
 * sources and checks which words the lock screen shows when a SCREEN_OFF broadcast is sent. The
 * setting field is shared by the test body and the helpers, so it must be set before source or
 * chooseSource is called. Lists and word pages are measured and laid out by hand at 480 by 800 so
 * their rows exist before their texts are read.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.basefloat.FloatLockActivity;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserRegistration;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** J33: lock-screen words: the setting with its word sources, and the word pages shown when the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class J33LockScreenTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set once the setting screen is built in the test; source and chooseSource both read from it.
   */
  private WordLockSettingActivity setting;

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  private String source() {
    return ((TextView) setting.findViewById(R.id.tvWordLockClass)).getText().toString();
  }

  /** Opens the word source dialog, lists its choices and picks one. */
  private List<String> chooseSource(String choice) {
    setting.findViewById(R.id.wordLockClass).performClick();
    idleMainLooper();
    DialogFragment dialog = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("showClassSelectDialog");
    RecyclerView list = dialog.getDialog().findViewById(R.id.classList);
    // measure(0, 0) passes unspecified specs, then layout gives a 480 by 800 area so the list
    // creates its row views; without it there are no rows to find by text.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    // The choice texts are taken before any click, so the returned list keeps the order shown.
    List<String> choices = Screens.texts(list);
    // findContainingItemView climbs from the matched text to its row, whose click selects the
    // source; OK then applies it.
    list.findContainingItemView(Screens.withText(list, choice)).performClick();
    dialog.getDialog().findViewById(R.id.ok).performClick();
    idleMainLooper();
    return choices;
  }

  /** The screen goes off: the words of the lock screen that opens (closed again after, or by the word's second tap). */
  private List<String> lockScreenWords(boolean tapWord) {
    // The broadcast reaches the app's registered receivers; idling lets the lock screen's start
    // reach the application's queue.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    idleMainLooper();
    Intent shown = shadowOf(app).getNextStartedActivity();
    assertEquals(FloatLockActivity.class.getName(), shown.getComponent().getClassName());
    ActivityController<FloatLockActivity> screen = Robolectric.buildActivity(FloatLockActivity.class, shown).setup();
    FloatLockActivity lock = screen.get();
    RecyclerView pages = lock.findViewById(R.id.recyclerView);
    // Layout is redone on every poll because the pages fill in later; the wait ends once a page
    // shows the show-meaning button's text.
    Async.waitFor(() -> {
      pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      pages.layout(0, 0, 480, 800);
      return Screens.withText(lock.getWindow().getDecorView(), "查看释义") != null;
    });
    assertFalse(lock.isFinishing());
    List<String> words = Screens.texts(lock.getWindow().getDecorView());
    if (tapWord) {
      // the meaning stays hidden until the first tap; the second opens the word's definitions
      TextView button = (TextView) Screens.withText(lock.getWindow().getDecorView(), "查看释义");
      // The meaning view is looked up in the button's parent so it belongs to the same page.
      TextView meaning = ((View) button.getParent()).findViewById(R.id.tv_word_details);
      assertEquals(View.GONE, meaning.getVisibility());
      button.performClick();
      // The meaning text arrives after the click, so the test waits for it to be non-empty.
      Async.waitFor(() -> meaning.getText().length() > 0);
      assertEquals("n. 苹果；苹果树;", meaning.getText().toString());
      assertEquals(View.VISIBLE, meaning.getVisibility());
      assertEquals("查看更多释义", button.getText().toString());
      assertFalse(lock.isFinishing());
      button.performClick();
      // The second click closes the lock screen and starts a screen with queryWord set to the
      // word.
      assertTrue(lock.isFinishing());
      assertEquals("apple", shadowOf(lock).getNextStartedActivity().getStringExtra("queryWord"));
    } else {
      // the system recreates the screen: each word page comes back with its word
      screen.recreate();
      idleMainLooper();
      // Only the first text is compared; matching it shows the recreated page carries the same
      // word.
      assertEquals(words.get(0), Screens.texts(screen.get().getWindow().getDecorView()).get(0));
    }
    // The lock screen is torn down so the next screen-off call builds a fresh one.
    screen.pause().stop().destroy();
    return words;
  }

  @Test
  public void wordsOfTheChosenSourceShownWhenTheScreenGoesOff() {
    // an account with a collected word and the CET6 book, logged out on this phone
    UserDataMan users = UserDataMan.getUserDataMan();
    // The number is 137 followed by nanoTime modulo 100000000, zero padded to eight digits; a
    // nanoTime ending in 0000012345 gives 13700012345, so each run registers a new account.
    String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
    UserRegistration.register(mobile, "锁屏者", "secret1");
    // Reply.await blocks until the listener answers; its result is the id of the account's word
    // book.
    int bookId = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    Word apple = new Word();
    apple.setWord("apple");
    apple.setWordMeaning("n. 苹果");
    apple.setEnPhonetic("ˈæpl");
    apple.setUsPhonetic("ˈæpl");
    Reply.await(l -> DictDataMan.getInstance().addWordToBook(apple, bookId, l));
    // The same id 9002 is what the sync check after login waits for.
    Reply.await(l -> DictDataMan.getInstance().addWordBook(9002, l));
    // Logged out locally, so the setting screen opens in its logged-out state.
    users.unLogin();
    ShadowSettings.setCanDrawOverlays(true);

    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    home.findViewById(R.id.rl_tab_mine).performClick();
    idleMainLooper();
    ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(3).getView().findViewById(R.id.wordLock).performClick();
    ActivityController<WordLockSettingActivity> controller =
        Robolectric.buildActivity(WordLockSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    setting = controller.get();
    assertEquals("未登陆", source());
    // logged out, the switch asks to log in first; the screen then syncs the account's books
    setting.findViewById(R.id.openWordLock).performClick();
    assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    Intent toLogin = shadowOf(setting).getNextStartedActivity();
    // The setting screen is paused and stopped while login runs, as when another activity covers
    // it; restart brings it back through onRestart afterwards.
    controller.pause().stop();
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
    ((CheckBox) login.findViewById(com.tormevex.user.R.id.loginCheckbox)).setChecked(true);
    ((EditText) login.findViewById(com.tormevex.user.R.id.mobileText)).setText(mobile);
    ((EditText) login.findViewById(com.tormevex.user.R.id.passwdText)).setText("secret1");
    login.findViewById(com.tormevex.user.R.id.sendBtn).performClick();
    // the login screen closes a moment after the server answers
    Async.waitFor(() -> {
      // Each poll advances the main looper 300 ms so the delayed close can run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      return login.isFinishing();
    });
    controller.restart().start().resume();
    long userId = users.getUser().getUserId();
    // The source text is checked only after the sync ends and the book is stored, or it could
    // still show the logged-out value.
    Async.waitFor(() -> !setting.syncInProgress && DictQueryDbMan.getInstance().isWordInTataBook(userId, 9002));
    assertEquals("随机", source());

    assertEquals(List.of("随机", "生词本", "CET6核心词汇"), chooseSource("CET6核心词汇"));
    assertEquals("CET6核心词汇", source());
    List<String> shown = lockScreenWords(false);
    // Any one of three entries of the book counts, since which words are shown is not fixed; the
    // list is printed if none appears.
    assertTrue(shown.toString(), shown.contains("abundant") || shown.contains("accelerate") || shown.contains("accommodate"));
    assertFalse(shown.contains("apple"));

    chooseSource("生词本");
    assertEquals("生词本", source());
    // This time the word is tapped twice, checking the meaning and the definition start.
    shown = lockScreenWords(true);
    assertTrue(shown.toString(), shown.contains("apple"));
    assertFalse(shown.contains("abundant"));
  }
}
