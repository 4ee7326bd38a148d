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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.User;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J21: review words: the remember cards, the English-Chinese and the Chinese-English choice quizzes; the result is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class J21ReviewWordsTest {
  private User user;
  private int book;

  @Before
  public void logInWithTwoWords() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("review");
    book = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    Reply.await(l -> DictDataMan.getInstance().addWordToBook(word("apple", "n. 苹果"), book, l));
    Reply.await(l -> DictDataMan.getInstance().addWordToBook(word("pear", "n. 梨"), book, l));
    // the word-book tab has synced the books into the tables
    J16WordBookTabTest.syncTables(user);
  }

  private static Fragment current(WordReviewActivity screen) {
    ViewPager pager = screen.findViewById(R.id.viewPager);
    shadowOf(Looper.getMainLooper()).idle();
    return ((FragmentListPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
  }

  /** The meaning the cards showed for a word: the right option of its quiz. */
  private static String meaning(String word) {
    return ActivityLauncher.reviewWords.stream().filter(w -> w.getWord().equals(word)).findFirst().get().getWordMeaning().trim();
  }

  /** Taps the option with that text, or any other one when wrong is set; the quiz moves on a second later. */
  private static void choose(WordReviewActivity screen, String answer, boolean wrong) {
    RecyclerView options = current(screen).getView().findViewById(R.id.rvOptions);
    for (int i = 0; i < options.getChildCount(); i++) {
      TextView option = options.getChildAt(i).findViewById(R.id.tvOption);
      if (option.getText().toString().equals(answer) != wrong) {
        option.performClick();
        break;
      }
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static void card(WordReviewActivity screen, String word, int button) {
    Async.waitFor(() -> word.equals(text(current(screen).getView(), R.id.word)));
    current(screen).getView().findViewById(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void threePassesThenTheLevelsAreStored() {
    // the tab's quick learn hands the words over
    Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
    J16WordBookTabTest.nextTap();
    ActivityLauncher.openWordReview(tab, DictQueryDbMan.getInstance().getWordsInBook(book), 0);
    Intent intent = shadowOf(tab).getNextStartedActivity();
    WordReviewActivity screen = Robolectric.buildActivity(WordReviewActivity.class, intent).setup().get();

    // remember cards: an unknown word comes back after the round
    assertTrue(current(screen) instanceof WordCardFactoryMode0);
    card(screen, "apple", R.id.understanding);
    card(screen, "pear", R.id.doNotKnow);
    card(screen, "pear", R.id.understanding);

    // English to Chinese: pick the meaning
    assertTrue(current(screen) instanceof EnChWordFragment);
    assertEquals("apple", text(current(screen).getView(), R.id.word));
    assertEquals("1/2", text(current(screen).getView(), R.id.tv_progress));
    choose(screen, meaning("apple"), false);
    assertEquals("pear", text(current(screen).getView(), R.id.word));
    choose(screen, meaning("pear"), true);
    assertEquals("pear", text(current(screen).getView(), R.id.word));
    choose(screen, meaning("pear"), false);

    // Chinese to English: pick the word
    assertTrue(current(screen) instanceof WordChoiceFragment);
    for (int i = 0; i < 2; i++) {
      String shown = text(current(screen).getView(), R.id.word_meaning);
      choose(screen, shown.equals(meaning("apple")) ? "apple" : "pear", false);
    }

    // both words were learnt today: each goes to the first review level, and today's count shows it
    Async.waitFor(() -> DictQueryDbMan.getInstance().getWordsInBook(book).stream().allMatch(w -> w.getReviewLevel() == 1));
    for (Word w : DictQueryDbMan.getInstance().getWordsInBook(book)) assertTrue(w.getNextReviewDate() > System.currentTimeMillis());
    assertEquals(2, DictDataMan.getInstance().getKeyWordReviewCount());
    DialogFragment done = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("showDakadialog");
    assertTrue(Screens.texts(done.getView()).contains("再复习18个单词即可完成今天的任务！快去添加单词学习吧~"));
  }
}
