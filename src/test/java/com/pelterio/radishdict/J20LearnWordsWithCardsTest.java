/*
 * Opens the card screen for a list of three words starting at the second one, then steps forward
 * and back through the cards, checking the word, the progress label and the toasts at each end. A
 * final tap opens the definition screen for the card shown.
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
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J20: learn the words of a book card by card. */
@RunWith(RobolectricTestRunner.class)
public class J20LearnWordsWithCardsTest {

  @Before
  public void server() throws Exception {
    // No login is needed; only the stub server must be running for the lookups.
    StubServer.ensureStarted();
  }

  /** The card the pager shows now. */
  private static View card(WordLearnActivity screen) {
    ViewPager pager = screen.findViewById(R.id.word_card);
    // The adapter's fragment at the pager's current index is the card on screen.
    return ((WordPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
  }

  @Test
  public void cardsShowEachWordAndStepThroughTheList() {
    // a long press on a word book opens its words from the one pressed
    Activity book = Robolectric.buildActivity(Activity.class).setup().get();
    // Start index 1 is zero-based, so the first card is good and its progress reads 2/3.
    ActivityLauncher.openWordLearn(book, new String[] {"apple", "good", "run"}, 1);
    Intent intent = shadowOf(book).getNextStartedActivity();
    WordLearnActivity screen = Robolectric.buildActivity(WordLearnActivity.class, intent).setup().get();

    Async.waitFor(() -> "good".equals(text(card(screen), R.id.word)));
    assertEquals("2/3", text(card(screen), R.id.tv_progress));
    assertTrue(text(card(screen), R.id.shiyi).contains("好的"));

    screen.findViewById(R.id.playNext).performClick();
    Async.waitFor(() -> "run".equals(text(card(screen), R.id.word)));
    assertEquals("3/3", text(card(screen), R.id.tv_progress));
    screen.findViewById(R.id.playNext).performClick();
    // A further forward tap at the last card stays on it and shows a toast.
    assertEquals("已经是最后一个", ShadowToast.getTextOfLatestToast());

    screen.findViewById(R.id.playPre).performClick();
    // Two back taps go from run through good to apple, the first card.
    screen.findViewById(R.id.playPre).performClick();
    Async.waitFor(() -> "apple".equals(text(card(screen), R.id.word)));
    screen.findViewById(R.id.playPre).performClick();
    // A back tap on the first card shows the matching toast.
    assertEquals("已经是第一个", ShadowToast.getTextOfLatestToast());

    J16WordBookTabTest.nextTap();
    screen.findViewById(R.id.wordDetails).performClick();
    Intent details = shadowOf(screen).getNextStartedActivity();
    assertEquals(WordDefinitionActivity.class.getName(), details.getComponent().getClassName());
    // The definition screen receives the shown word in the queryWord extra.
    assertEquals("apple", details.getStringExtra("queryWord"));
  }
}
