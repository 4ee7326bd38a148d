/*
 * Opens a default word book holding three words and drives its pager: the to-learn page lists,
 * sorts and counts the words, edit mode marks them mastered, removes them or moves them to another
 * book. Checks go to the visible rows, the local tables and a fresh sync from the stub server. The
 * setup adds the words in the order pear, apple, banana, so order by added time and alphabetical
 * order differ, and the sort checks rely on that.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J16WordBookTabTest.text;
import static com.pelterio.radishdict.J16WordBookTabTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J19: open a word book: its pages of words, sorting, marking words mastered, removing words. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class J19OpenWordBookTest {
  private User user;
  /**
   * The book exactly as a sync returns it; it is also saved as the user's default book, and every
   * screen here is opened with it.
   */
  private WordBook book;

  @Before
  public void logInWithABookOfThreeWords() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("open");
    // The default book's id, which addWordToBook uses below.
    int id = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    for (String w : new String[] {"pear", "apple", "banana"}) {
      // Each add waits for its reply, so the time order of the words is fixed as pear, apple,
      // banana.
      Reply.await(l -> DictDataMan.getInstance().addWordToBook(word(w, "n. " + w), id, l));
    }
    // the book as the word-book tab holds it after a sync, its default
    book = J16WordBookTabTest.syncTables(user).get(0);
    // The default book is stored per user, keyed by the user id as a string.
    DictDataMan.getInstance().saveDefaultWordBook(book, "" + user.getUserId());
  }

  private WordBookActivity open() {
    Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityLauncher.openWordBook(tab, book);
    Intent next = shadowOf(tab).getNextStartedActivity();
    return Robolectric.buildActivity(WordBookActivity.class, next).setup().get();
  }

  private static WordListFragment page(WordBookActivity screen, int i) {
    // Page 0 of the pager holds the words to learn, and page 2 receives mastered ones.
    return (WordListFragment) ((FragmentListPagerAdapter) ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.viewPager)).getAdapter()).getItem(i);
  }

  /** The words a page shows, top to bottom. */
  private static List<String> words(WordListFragment page) {
    // The list shows only rows it has laid out; the tall screen size set in @Config lets all three
    // rows fit.
    RecyclerView list = page.getView().findViewById(R.id.word_list);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.english));
    return out;
  }

  private static void tap(WordListFragment page, String word) {
    // Idling first flushes pending layout, so the rows match the current list before they are
    // searched.
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView list = page.getView().findViewById(R.id.word_list);
    for (int i = 0; i < list.getChildCount(); i++) {
      // Every row whose English text matches is clicked; if none matches, nothing happens.
      if (text(list.getChildAt(i), R.id.english).equals(word)) list.getChildAt(i).findViewById(R.id.word_layout).performClick();
    }
    // Selection changes such as the edit bar's label are applied on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void listSortMarkMasteredAndRemoveWords() {
    WordBookActivity screen = open();
    assertEquals("默认生词本", text(screen.getWindow().getDecorView(), R.id.action_bar_title));
    WordListFragment toLearn = page(screen, 0);
    Async.waitFor(() -> words(toLearn).size() == 3);
    // Alphabetical order comes first, and the count label gives the total.
    assertEquals(List.of("apple", "banana", "pear"), words(toLearn));
    assertEquals("共3词", text(toLearn.getView(), R.id.wordCount));

    // sorted by the time they were added, then by letter again
    TextView sort = toLearn.getView().findViewById(R.id.tvChangeSort);
    // After two taps the label reads 字母排序 and the rows follow the time the words were added; a
    // third tap brings back alphabetical order.
    sort.performClick();
    sort.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("字母排序", sort.getText().toString());
    assertEquals(List.of("pear", "apple", "banana"), words(toLearn));
    sort.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("apple", "banana", "pear"), words(toLearn));

    // "apple" is mastered: it leaves the words to learn for the mastered page
    screen.findViewById(R.id.tv_edit).performClick();
    // In edit mode, asking to mark mastered with nothing selected only shows a toast.
    screen.findViewById(R.id.noReview).performClick();
    assertEquals("请选择单词", ShadowToast.getTextOfLatestToast());
    tap(toLearn, "apple");
    // Once a word is selected, the button is labelled as moving it to the mastered page.
    assertEquals("移至已掌握", text(screen.getWindow().getDecorView(), R.id.noReview));
    screen.findViewById(R.id.noReview).performClick();
    Async.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pages reload half a second later
    // Apple now appears only on page 2, and the to-learn page keeps banana and pear.
    Async.waitFor(() -> words(toLearn).equals(List.of("banana", "pear")) && words(page(screen, 2)).equals(List.of("apple")));

    // "pear" is removed from the book, here and on the server
    tap(toLearn, "pear");
    // Removal is checked first in the local table, from three words down to two.
    screen.findViewById(R.id.remove).performClick();
    Async.waitFor(() -> DictQueryDbMan.getInstance().getWordsInBook(book.getId()).size() == 2);
    // The pages reload after a delay, so the clock is advanced before the rows are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Apple is still in the book but lives on the mastered page, so banana is the only word left
    // to learn.
    assertEquals(List.of("banana"), words(toLearn));
    List<String> left = new ArrayList<>();
    for (Word w : DictQueryDbMan.getInstance().getWordsInBook(book.getId())) left.add(w.getWord());
    assertEquals(List.of("apple", "banana"), left);
    // A fresh sync returns the server's view; its first book is this one, with two words and apple
    // flagged understood (1).
    WordBook onServer = ((List<WordBook>) Reply.await(l -> DictDataMan.getInstance().syncWordBooksAndWords(user, l)).result).get(0);
    assertEquals(2, (int) onServer.getWordNum());
    assertTrue(onServer.getWordList().stream().anyMatch(w -> w.getWord().equals("apple") && w.getIsunderstand() == 1));

    // "banana" is moved to another book picked from the list, and stays there after the next sync
    WordBook other = (WordBook) Reply.await(l -> DictDataMan.getInstance().createWordBook("考研词汇", l)).result;
    tap(toLearn, "banana");
    screen.findViewById(R.id.moveToOtherWordBook).performClick();
    // Moving opens a book picker for a result; the test builds that screen itself from the
    // requested intent.
    Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
    SelectWordBookActivity picker = Robolectric.buildActivity(SelectWordBookActivity.class, pick).setup().get();
    RecyclerView books = picker.findViewById(R.id.wordBookList);
    books.measure(0, 0);
    // Measuring and laying out the picker's list creates its rows, so getChildAt(1) exists; row 1
    // is the book created just above.
    books.layout(0, 0, 360, 900);
    books.getChildAt(1).performClick();
    picker.findViewById(R.id.okBtn).performClick();
    // The picker's result is handed back by hand, in place of the system returning it.
    shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    Async.waitFor(() -> "移动成功！".equals(ShadowToast.getTextOfLatestToast()));
    // After another sync, banana is in the other book and only apple remains in this one.
    J16WordBookTabTest.syncTables(user);
    assertEquals(List.of("banana"), DictQueryDbMan.getInstance().getWordsInBook(other.getId()).stream().map(Word::getWord).toList());
    assertEquals(1, DictQueryDbMan.getInstance().getWordsInBook(book.getId()).size());
  }
}
