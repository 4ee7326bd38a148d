package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.view.WheelView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: the word-book tab: default book for a new user, sync with the server, counts and badge, edit mode, daily target. */
@RunWith(RobolectricTestRunner.class)
public class J16WordBookTabTest {
  private User user;

  @Before
  public void logIn() throws Exception {
    StubServer.ensureStarted();
    user = logInNewUser("tab");
  }

  private ActivityController<Tabhome> controller;

  private Tabhome start() {
    controller = Robolectric.buildActivity(Tabhome.class).setup();
    return controller.get();
  }

  /** A closed home screen stops listening to the app's events. */
  @After
  public void close() {
    if (controller != null) controller.pause().stop().destroy();
  }

  /** A user of its own each time (the server outlives a test), saved as the app saves a logged-in user. */
  static User logInNewUser(String prefix) {
    User u = new User();
    u.setUserId(System.nanoTime() % 1000000);
    u.setUserIdStr("" + u.getUserId());
    u.setOpenId(prefix + System.nanoTime());
    u.setLoginType("phone");
    UserDataMan.getUserDataMan().saveUser(u);
    return u;
  }

  /** Sees the app's "syncWordBookOk": a sync's books and words are in the tables. */
  public static class SyncSaved {
    boolean seen;

    public void onEventMainThread(String event) {
      if ("syncWordBookOk".equals(event)) seen = true;
    }
  }

  /** Syncs the user's books and words into the tables, as the word-book tab does, and waits until they are saved. */
  static List<WordBook> syncTables(User user) {
    SyncSaved saved = new SyncSaved();
    EventBus.getDefault().register(saved);
    List<WordBook> books = (List<WordBook>) Reply.await(l -> DictDataMan.getInstance().syncWordBooksAndWords(user, l)).result;
    Async.waitFor(() -> saved.seen);
    EventBus.getDefault().unregister(saved);
    return books;
  }

  /** Waits out the app's guard against a double tap (up to a second since the last guarded tap, in any test). */
  static void nextTap() {
    try {
      Thread.sleep(1100);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Opens the app's home screen and its word-book tab; a first visit dismisses the guides by tapping them. */
  static GlossaryFragment openWordBookTab(Tabhome home) {
    home.findViewById(R.id.rl_tab_wordbook).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    ViewGroup content = home.findViewById(android.R.id.content);
    while (content.getChildCount() > 1) content.getChildAt(content.getChildCount() - 1).performClick();
    return (GlossaryFragment) ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(2);
  }

  /** The grid as the user reads it: "name count" per book, the add cell last. */
  static List<String> grid(GlossaryFragment tab) {
    RecyclerView list = tab.getView().findViewById(R.id.word_books);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View cell = list.getChildAt(i);
      out.add(String.join(" ", Screens.texts(cell)));
    }
    return out;
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void newUserGetsTheDefaultBookEditModeAndDailyTarget() {
    Tabhome home = start();
    GlossaryFragment tab = openWordBookTab(home);
    // the server's default book, not the placeholder shown before it
    Async.waitFor(() -> grid(tab).equals(List.of("默认生词本 0", ""))
        && DictDataMan.getInstance().loadDefaultWordBook("" + user.getUserId()) != null);
    WordBook moren = DictDataMan.getInstance().loadDefaultWordBook("" + user.getUserId());
    assertEquals("默认生词本", moren.getWordBookName());
    // the server made it: the next sync hands back the same book
    List<WordBook> onServer = (List<WordBook>) Reply.await(l -> DictDataMan.getInstance().syncWordBooksAndWords(user, l)).result;
    assertEquals(moren.getId(), onServer.get(0).getId());

    // nothing is due yet: the quick review says so
    tab.getView().findViewById(R.id.randomReview).performClick();
    assertEquals("没有待复习的单词", ShadowToast.getTextOfLatestToast());

    View edit = tab.getView().findViewById(R.id.tv_edit);
    edit.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.finish).getVisibility());
    // the user's own book can be renamed or made default; the default is never deleted, and no add cell
    assertEquals(List.of("默认生词本 重命名 设为默认", ""), grid(tab));
    // back leaves the edit mode first, and does not leave the app
    assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(View.VISIBLE, edit.getVisibility());

    tab.getView().findViewById(R.id.set_target_word_num).performClick();
    View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.num_list).getRootView();
    ((WheelView) sheet.findViewById(R.id.num_list)).setSeletion(3);
    sheet.findViewById(R.id.ok).performClick();
    assertEquals("今日学习目标：学习50个单词", text(tab.getView(), R.id.target_word_num_content));
    assertEquals(50, DictDataMan.getInstance().getWordReviewTargetCount());
  }

  @Test
  public void returningUserSyncsBooksAndWordsAndCountsDueWordsOnTheBadge() {
    // kept on the server: the default book with two words, a book of the user's own, an added authoritative book
    int moren = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    Reply.await(l -> DictDataMan.getInstance().addWordToBook(word("apple", "n. 苹果"), moren, l));
    Reply.await(l -> DictDataMan.getInstance().addWordToBook(word("pear", "n. 梨"), moren, l));
    Reply.await(l -> DictDataMan.getInstance().createWordBook("旅行", l));
    Reply.await(l -> DictDataMan.getInstance().addWordBook(9001, l));
    // "apple" was reviewed once, two days ago (as a word not yet known, the only kind a review lists): it is due now
    DictQueryDbMan.getInstance().getDbHelper().executeSQL("update word_book_detail set isunderstand = 0, reviewLevel = 1, nextReviewDate = ? where word = ?",
        new String[] {"" + (System.currentTimeMillis() - 2 * 86400000L), "apple"});
    // a returning user has seen the guide
    RuntimeEnvironment.getApplication().getSharedPreferences("NewbieGuide", 0).edit().putInt("showGlossaryGuide", 1).commit();

    Tabhome home = start();
    GlossaryFragment tab = openWordBookTab(home);
    Async.waitFor(() -> grid(tab).size() == 4 && DictQueryDbMan.getInstance().isWordInTataBook(user.getUserId(), 9001));
    assertEquals(List.of("默认生词本 2", "旅行 0", "CET4核心词汇 5", ""), grid(tab));
    assertEquals("abandon", DictQueryDbMan.getInstance().getTataWords(user.getUserId(), 9001).get(4).getWord());

    Async.waitFor(() -> text(tab.getView(), R.id.fastReviewCount).equals("1"));
    assertEquals("6", text(tab.getView(), R.id.reviewCount));
    TextView badge = home.findViewById(R.id.to_be_review_word_count);
    assertEquals(View.VISIBLE, badge.getVisibility());
    assertEquals("1", badge.getText().toString());

    nextTap();
    tab.getView().findViewById(R.id.randomReview).performClick();
    assertEquals(WordReviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    assertEquals("apple", ActivityLauncher.reviewWords.get(0).getWord());
  }

  static Word word(String text, String meaning) {
    Word w = new Word();
    w.setWord(text);
    w.setWordMeaning(meaning);
    w.setEnPhonetic("");
    w.setUsPhonetic("");
    return w;
  }
}
