/*
 * Walks a logged-in user through collecting words into word books and removing them again, on the
 * definition screen, on the word pop-up opened from a tapped word, and on the pop-up dictionary
 * screen. Each test builds its screens from the exact intents ActivityLauncher produces and checks
 * the result in the local word tables read through DictQueryDbMan. The setup logs in a fresh user
 * and creates two books in a fixed order, and the assertions on sheet rows depend on that order.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J16WordBookTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.stub.StubServer;
import com.pelterio.radishdict.text.TextBounds;
import com.tormevex.user.User;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: collect a word into a word book and remove it, from the definition screen and its word pop-up. */
@RunWith(RobolectricTestRunner.class)
public class J18CollectWordTest {
  private User user;
  /**
   * Id of the book initWordBook returns; the collect sheet lists it first, and OK without a picked
   * row puts words here.
   */
  private int moren;
  /**
   * Id of the second book, created after the default one, so it is row 1 in the collect sheet.
   */
  private int life;

  @Before
  public void logInWithTwoBooks() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("collect");
    // Reply.await blocks until the listener fires; the result of initWordBook is read as the
    // default book's id.
    moren = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    // createWordBook hands back the new WordBook itself, so only its id is kept here.
    life = ((com.pelterio.radishdict.data.WordBook) Reply.await(l -> DictDataMan.getInstance().createWordBook("生活", l)).result).getId();
  }

  /** Opens the definition screen the way the app's launcher does. */
  private WordDefinitionActivity define(String word) {
    // A bare Activity only serves as the caller, so that its shadow records the intent the
    // launcher starts.
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityLauncher.openWordDefinition(word, from);
    Intent next = shadowOf(from).getNextStartedActivity();
    // Building the screen from the recorded intent gives it the same extras the app would pass.
    return Robolectric.buildActivity(WordDefinitionActivity.class, next).setup().get();
  }

  private List<Word> wordsIn(int book) {
    return DictQueryDbMan.getInstance().getWordsInBook(book);
  }

  @Test
  public void collectIntoAChosenBookThenRemoveFromTheDefinitionScreenAndThePopup() {
    WordDefinitionActivity screen = define("book");
    // looked up: its phonetics show
    Async.waitFor(() -> "加入生词本".equals(text(screen.getWindow().getDecorView(), R.id.tv_is_collect))
        && !text(screen.getWindow().getDecorView(), R.id.british_phonetic).isEmpty());
    // The sheet is shown through the main looper, so the looper is idled before ShadowDialog can
    // return it.
    screen.findViewById(R.id.add_word_book).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The root view of the OK button is the whole sheet, which also holds the book list.
    View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).getRootView();
    RecyclerView books = sheet.findViewById(R.id.wordBookList);
    assertEquals(List.of("默认生词本"), Screens.texts(books.getChildAt(0)));
    assertEquals(List.of("生活"), Screens.texts(books.getChildAt(1)));
    // Choosing row 1 before OK sends the word to 生活, which is why the default book stays empty.
    books.getChildAt(1).performClick();
    sheet.findViewById(R.id.okBtn).performClick();
    Async.waitFor(() -> "已添加".equals(text(screen.getWindow().getDecorView(), R.id.tv_is_collect)));
    assertEquals("book", wordsIn(life).get(0).getWord());
    assertTrue(wordsIn(moren).isEmpty());

    // A second tap on an already collected word removes it directly: no sheet is opened, and the
    // label returns to 加入生词本.
    screen.findViewById(R.id.add_word_book).performClick();
    Async.waitFor(() -> "加入生词本".equals(text(screen.getWindow().getDecorView(), R.id.tv_is_collect)));
    assertTrue(wordsIn(life).isEmpty());

    // a word tapped in the definitions opens the pop-up, which collects it too, into the default book
    EventBus.getDefault().post(new TextBounds("good", new Rect(10, 200, 60, 230)));
    // The pop-up is a PopupWindow, so the test waits for the application shadow to record one.
    Async.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    assertEquals("good", text(popup, R.id.word));
    ImageView star = popup.findViewById(R.id.collectBtn);
    // The collect icon only settles after the pop-up's lookup finishes, so the test waits for the
    // uncollected drawable before tapping.
    Async.waitFor(() -> icon(star) == R.drawable.app_word_collect);
    star.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // OK is pressed without choosing a row.
    ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
    Async.waitFor(() -> icon(star) == R.drawable.app_word_collected);
    assertEquals("good", wordsIn(moren).get(0).getWord());
    // As on the definition screen, tapping a collected star removes the word without a sheet.
    star.performClick();
    Async.waitFor(() -> icon(star) == R.drawable.app_word_collect);
    assertTrue(wordsIn(moren).isEmpty());
  }

  @Test
  public void okOnAnEmptyListOfBooksOnlyClosesTheSheet() {
    boolean[] chosen = {false};
    // An empty book list; the flag records whether the selection listener ever runs.
    new WordBookDialog(define("book"), new ArrayList<>()).setSelectListener(book -> chosen[0] = true).show();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
    // With no book to choose, OK closes the dialog and never calls the listener.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(chosen[0]);
  }

  @Test
  public void thePopUpDictionaryCollectsOnlyAWordItFound() {
    PopWindowDictActivity pop = popUp("apple");
    // the word's phonetics show once it is found
    Async.waitFor(() -> "加入生词本".equals(text(pop.getWindow().getDecorView(), R.id.tv_is_collect))
        && !text(pop.getWindow().getDecorView(), R.id.british_phonetic).isEmpty());
    pop.findViewById(R.id.add_word_book).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
    Async.waitFor(() -> "已添加".equals(text(pop.getWindow().getDecorView(), R.id.tv_is_collect)));
    assertEquals("apple", wordsIn(moren).get(0).getWord());

    PopWindowDictActivity nothing = popUp("zzyzx");
    // not found: no pronunciation to offer
    Async.waitFor(() -> nothing.findViewById(R.id.ll_american_sound).getVisibility() == View.GONE);
    nothing.findViewById(R.id.add_word_book).performClick();
    // Instead of a sheet, collecting an unfound word only shows a toast.
    Async.waitFor(() -> "很抱歉，没有查询到该单词".equals(ShadowToast.getTextOfLatestToast()));
    // The count is still 1, the apple collected above, so nothing was added.
    assertEquals(1, wordsIn(moren).size());
  }

  private PopWindowDictActivity popUp(String word) {
    // Opened from the application context, so the application's shadow, not an activity's, records
    // the intent.
    ActivityLauncher.openPopWindowDict(RuntimeEnvironment.getApplication(), word, 0);
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    return Robolectric.buildActivity(PopWindowDictActivity.class, next).setup().get();
  }

  private static int icon(ImageView v) {
    // Robolectric keeps the resource id each drawable was inflated from, which lets the test
    // compare icons by id.
    return shadowOf(v.getDrawable()).getCreatedFromResId();
  }
}
