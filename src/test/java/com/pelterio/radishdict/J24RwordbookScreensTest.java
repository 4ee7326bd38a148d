/*
 * One Robolectric test walks through the word book screens in order. It opens word detail screens
 * from a bare Activity and keeps two words in the local database. It then checks the tabbed lists
 * by letter and by day, downloads a vocabulary menu, and opens that menu's word list and remember
 * cards. The helpers share one pattern: trigger a launch, take the recorded Intent from the
 * starting activity's shadow, and build the target activity from it. Order matters: the tab lists
 * expect exactly the two words kept earlier, and the menu's final progress count expects the card
 * step before it.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J16WordBookTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookForwardHelper;
import com.tormevex.rwordbook.WordBookGroupActivity;
import com.tormevex.rwordbook.WordBookListActivity;
import com.tormevex.rwordbook.WordBookMenuActivity;
import com.tormevex.rwordbook.WordBookMenuDetailActivity;
import com.tormevex.rwordbook.WordBookRememberActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.rwordbook.WordBookTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J24: the rwordbook screens: word detail, the word book by letter and by day, vocabulary menus, remember cards. */
@RunWith(RobolectricTestRunner.class)
public class J24RwordbookScreensTest {
  /**
   * The launcher for the detail, tab and menu screens, so the Intents they start can be read from
   * its shadow.
   */
  private Activity from;

  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
    // Built anew for each test, so no Intent left over from another test is waiting in its
    // shadow's queue.
    from = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** Builds the screen a launcher started from the given activity. */
  private static <T extends Activity> T next(Activity a, Class<T> type) {
    // getNextStartedActivity takes the Intent off the queue, so each launch is consumed once and
    // the next call sees the following launch.
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    // setup() runs create, start and resume, so the screen's views exist before callers read them.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** What a list shows, row by row: letter and day rows included. */
  private static List<String> rows(ListView list) {
    ListAdapter adapter = list.getAdapter();
    List<String> out = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      // Only WordBook items are collected. The expected lists include headers such as "a" or the
      // date, so those header rows are WordBook items as well, and any other item type is skipped.
      if (item instanceof WordBook) out.add(((WordBook) item).getWord());
    }
    return out;
  }

  private static String text(Activity a, int id) {
    // Looks the id up under the window's decor view, so any view in the activity can be read by
    // id.
    return J16WordBookTabTest.text(a.getWindow().getDecorView(), id);
  }

  private WordBookDetailActivity detail(String word) {
    WordBookDetailActivity.open(word, from);
    // open starts the screen asynchronously. peekNextStartedActivity leaves the Intent queued so
    // that next() can still take it.
    Async.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    WordBookDetailActivity screen = next(from, WordBookDetailActivity.class);
    // Waits until both the word and a non-empty meaning are shown, so callers read settled text
    // rather than the initial layout.
    Async.waitFor(() -> word.equals(text(screen, R.id.word)) && !text(screen, R.id.wordMeans).isEmpty());
    return screen;
  }

  @Test
  public void detailByLetterByDayMenusAndRememberCards() {
    // a word nobody holds has no meaning to show
    assertEquals("暂无", text(detail("zzyzx"), R.id.wordMeans));

    // two words kept from their detail screens
    for (String w : new String[] {"book", "apple"}) {
      WordBookDetailActivity screen = detail(w);
      screen.findViewById(R.id.favorBtn).performClick();
      // Checked without waiting, so the favour click must store the word before performClick
      // returns.
      assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook(w));
    }
    assertTrue(text(detail("apple"), R.id.wordMeans).contains("苹果"));
    // a word's example sentences come with their translations
    WordBookDetailActivity book = detail("book");
    // The example sentences can arrive after the meaning, so they get a wait of their own.
    Async.waitFor(() -> text(book, R.id.demoText).contains("好书如挚友。"));
    assertTrue(text(book, R.id.demoText).startsWith("1. A good book is a good friend."));

    // by letter and by day
    WordBookForwardHelper.toWordBookTabActivity(from);
    WordBookTabActivity tabs = next(from, WordBookTabActivity.class);
    ViewPager pages = tabs.findViewById(R.id.socialpager);
    FragmentActivity host = tabs;
    // Runs posted work so the pager's fragments are attached and have views before getFragments()
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    ListView byLetter = host.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.xListView);
    // Sorted alphabetically, with a letter header before each group: "a" heads "apple" and "b"
    // heads "book".
    assertEquals(List.of("a", "apple", "b", "book"), rows(byLetter));
    tabs.findViewById(R.id.webTab).performClick();
    assertEquals(1, pages.getCurrentItem());
    ListView byDay = host.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.xListView);
    // The expected header is computed from the current time with the same TimeUtil call, so the
    // assertion matches the day the test runs on.
    String today = com.tormevex.base.util.TimeUtil.getDate(System.currentTimeMillis());
    // Both words were kept during this test, so a single header for today is followed by both
    // words.
    assertEquals(List.of(today, "apple", "book"), rows(byDay));
    // Position 1 is "apple", because position 0 is its letter header; the started Intent carries
    // the WordBook as the serializable extra "wordBook".
    byLetter.performItemClick(null, 1, 1);
    assertEquals("apple", ((WordBook) shadowOf(tabs).getNextStartedActivity().getSerializableExtra("wordBook")).getWord());

    // vocabulary menus: a menu's words are downloaded before it opens
    WordBookForwardHelper.toWordBookMenuActivity(from);
    WordBookMenuActivity menus = next(from, WordBookMenuActivity.class);
    ListView topics = menus.findViewById(R.id.topicList);
    // More than one row is needed because the CET4 menu is read at position 1.
    Async.waitFor(() -> topics.getAdapter().getCount() > 1);
    // getView with a null convertView inflates a fresh row from the adapter's current data, not
    // the row on screen.
    View cet4 = topics.getAdapter().getView(1, null, topics);
    assertEquals("CET4核心词汇", J16WordBookTabTest.text(cet4, R.id.title));
    assertEquals("下载", J16WordBookTabTest.text(cet4, R.id.subtitle));
    topics.performItemClick(null, 1, 1);
    // A menu that has not been downloaded only shows a toast and does not open.
    assertEquals("请先下载单词库", ShadowToast.getTextOfLatestToast());
    // Clicking the subtitle of the row built above starts the download, so that row's click
    // listener must already be bound.
    cet4.findViewById(R.id.subtitle).performClick();
    Async.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
    // A new row is built to read the updated subtitle, because the row built earlier keeps its old
    // text.
    assertEquals("已下载", J16WordBookTabTest.text(topics.getAdapter().getView(1, null, topics), R.id.subtitle));
    topics.performItemClick(null, 1, 1);
    // The controller is kept so the menu can be paused and resumed once the cards have been shown.
    ActivityController<WordBookMenuDetailActivity> menuScreen =
        Robolectric.buildActivity(WordBookMenuDetailActivity.class, shadowOf(menus).getNextStartedActivity()).setup();
    WordBookMenuDetailActivity menu = menuScreen.get();
    assertEquals("CET4核心词汇", text(menu, R.id.title));
    // Five words in this menu, none remembered yet.
    assertEquals("背诵了   0/5  个单词", text(menu, R.id.totalNumText));

    menu.findViewById(R.id.wordBtn).performClick();
    WordBookListActivity list = next(menu, WordBookListActivity.class);
    // Four words with their letter headers give nine entries.
    assertEquals(List.of("a", "abandon", "ability", "b", "book", "g", "good", "r", "run"), rows(list.findViewById(R.id.xListView)));

    // remember cards: each card shown counts as remembered
    menu.findViewById(R.id.listenBtn).performClick();
    WordBookGroupActivity group = next(menu, WordBookGroupActivity.class);
    assertEquals(5, rows(group.findViewById(R.id.xListView)).size());
    group.findViewById(R.id.startBtn).performClick();
    WordBookRememberActivity cards = next(group, WordBookRememberActivity.class);
    assertEquals("1/5", text(cards, R.id.progressText));
    cards.findViewById(R.id.nextBtn).performClick();
    // The counter starts at 1/5 for the first card, and each next click adds one.
    assertEquals("2/5", text(cards, R.id.progressText));
    // back on the menu, its progress counts the two cards
    Async.waitFor(() -> {
      // Each poll pauses and resumes the menu so its resume code reloads the count, until both
      // shown cards are counted.
      menuScreen.pause().resume();
      return "背诵了   2/5  个单词".equals(text(menu, R.id.totalNumText));
    });
  }
}
